/*
 * Runs a Spring Boot service that drives an LED matrix from home data. At startup it hands the
 * Feign proxies to the two singletons, starts the temperature polling thread and builds the light
 * watcher, in that order. It then loops with no end: show a new Sonos track, check the lights,
 * post the default temperature/trend/pressure display, then run six one-second light checks. Every
 * sixth pass it also posts a scrolling temperature summary.
 */
package evmezo.ledController;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

import evmezo.ledController.ledcontroller.DefaultDisplay;
import evmezo.ledController.ledcontroller.MatrixInstruction;
import evmezo.ledController.lightsAlert.LightAlertController;
import evmezo.ledController.services.HueProxySingleton;
import evmezo.ledController.services.LedMachineSingleton;
import evmezo.ledController.sonos.SonosState;
import evmezo.ledController.temperature.TempControllerThread;

@SpringBootApplication
@EnableFeignClients("evmezo.ledController")
public class Application {

    private static final Logger log = LoggerFactory.getLogger(Application.class);
    private static final int FRONTDOOR_SENSOR = 14;
    private static final int SIDEDOOR_SENSOR = 25;

    @Autowired
    private LedMachineProxy ledMachineProxy;

    @Autowired
    private SonosProxy sonosProxy;

    @Autowired
    private HueServiceProxy hueServiceProxy;

    public static void main(String[] args) {
        SpringApplication.run(Application.class);
    }

    /**
     * Built from Spring's builder and passed into the run bean.
     */
    @Bean
    public RestTemplate restTemplate(RestTemplateBuilder builder) {
        return builder.build();
    }

    /**
     * The method never returns a runner: its loop runs while the bean is created and ends only if
     * an exception escapes, such as an interrupt during Thread.sleep.
     */
    @Bean
    public CommandLineRunner run(RestTemplate restTemplate) throws Exception {
        String previousTrack = "";
        // Both singletons must be set first, because TempControllerThread.setup and the
        // LightAlertController constructor read them through getInstance.
        HueProxySingleton.init(hueServiceProxy);
        LedMachineSingleton.init(ledMachineProxy);

        TempControllerThread tempControllerThread = new TempControllerThread();
        tempControllerThread.setup();
        tempControllerThread.start();
        // Starting at 1 makes the first pass post stats. After that the counter runs down from 6
        // to 1, so stats appear every sixth pass, about every 36 seconds plus call time.
        int intervalStats = 1;
        LightAlertController lightAlertController = new LightAlertController();

        while(true) {
            previousTrack = showCurrentTrackFromSonos(previousTrack);
            lightAlertController.checkLightAlarm();

            try {
                log.info("Temp:{}, Trend {}, Baro:{},",
                        tempControllerThread.getIntTemp(),
                        tempControllerThread.getTrend(),
                        tempControllerThread.getPressure());
                // Reading the trend and sending to the display can fail without ending the loop;
                // the error is only logged.
                ledMachineProxy.display(new DefaultDisplay(
                        tempControllerThread.getIntTemp(),
                        tempControllerThread.getTrend(),
                        tempControllerThread.getPressure()));
            } catch (Exception e) {
                log.error("Webserver not available: {}", e);
            }

            // Six one-second sleeps pace each pass and still check the lights once a second.
            for(int t = 0; t<6; t++) {
                lightAlertController.checkLightAlarm();
                Thread.sleep(1000);
            }

            intervalStats--;
            if(intervalStats < 1) {
                tempStats(tempControllerThread);
                intervalStats = 6;
            }
        }
    }

    /**
     * Returns the new "artist - title" only after its runner was sent, and otherwise returns
     * previousTrack. Example: previous "" and Sonos playing A/B sends "Now playing: A - B" and
     * returns "A - B". If Sonos or the matrix call fails, the old value is kept, so the next pass
     * tries again.
     */
    private String showCurrentTrackFromSonos(final String previousTrack) {
        String trackName = "";

        try {
            SonosState sonosState = sonosProxy.retrieveSonosState();

            trackName = sonosState.getCurrentTrack().getArtist() + " - " + sonosState.getCurrentTrack().getTitle();

            if (!previousTrack.equals(trackName)) {
                log.info("New track {}", trackName);
                ledMachineProxy.create(new MatrixInstruction("runner", "Now playing: " + trackName));
                return trackName;
            }
        } catch(Exception e) {
            log.info("Sonos niet beschikbaar");
        }
        return previousTrack;
    }



    /**
     * The message is sent as a scrolling "runner" in LCD_FONT. A failure to build or send it is
     * logged and swallowed.
     */
    public void tempStats(TempControllerThread tempControllerThread) throws InterruptedException {

        // HH:mm pads hours, so 9:05 shows as 09:05.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm");
        try {
            String tempMessage = "Tijd: " + LocalTime.now().format(formatter) +
                    " In: " + tempControllerThread.getInnerTemp() +
                    " Out Min: " + tempControllerThread.getMinTemp() +
                    " Max: " + tempControllerThread.getMaxTemp() +
                    " P: " + tempControllerThread.getPressure() +
                    " hPa";

            ledMachineProxy.create(new MatrixInstruction("runner", tempMessage, MatrixInstruction.Font.LCD_FONT));
        } catch (Exception e) {
            log.error("Webserver not available");
        }
    }
}
