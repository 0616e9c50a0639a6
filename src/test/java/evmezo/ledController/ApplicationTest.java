/*
 * Exercises the Spring-built Feign clients and Application's own steps against one local server.
 * devices starts that server before the context and points matrix.url, sonos.url and hue.url at
 * its root, sonos/ and hue/ paths. Each test then fills answers and reads received, and both are
 * emptied before every test.
 */
package evmezo.ledController;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.influxdb.InfluxDB;
import org.influxdb.InfluxDBFactory;
import org.influxdb.dto.Pong;
import org.influxdb.dto.Query;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.bean.override.mockito.MockitoBean;
import org.springframework.test.util.ReflectionTestUtils;

import com.sun.net.httpserver.HttpServer;

import evmezo.ledController.ledcontroller.DefaultDisplay;
import evmezo.ledController.ledcontroller.Roomstats;
import evmezo.ledController.temperature.TempControllerThread;
import evmezo.ledController.temperature.TempControllerThreadTest;

/**
 * The Feign clients as Spring builds them, against an HTTP server here that records each body it
 * receives and answers GETs from {@link #answers}, or 503 for a path it has no answer for.
 */
@SpringBootTest
class ApplicationTest {

    /**
     * Holds "path body" for each POST in arrival order; it is a concurrent list because the
     * server's own thread adds while the test thread reads.
     */
    static final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Maps a request path such as /hue/lights to the JSON the server answers with.
     */
    static final Map<String, String> answers = new ConcurrentHashMap<>();

    /**
     * The real bean loops forever.
     */
    @MockitoBean(name = "run")
    CommandLineRunner run;

    @Autowired
    Application application;

    @Autowired
    LedMachineProxy ledMachineProxy;

    @Autowired
    HueServiceProxy hueServiceProxy;

    @DynamicPropertySource
    static void devices(DynamicPropertyRegistry registry) throws IOException {
        // Port 0 binds a free port, which is read back below to build the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("POST")) {
                received.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            }
            // An unknown GET gets an empty body with 503, which Feign treats as a failed call; a
            // POST always gets 200.
            byte[] answer = answers.getOrDefault(path, "").getBytes(UTF_8);
            boolean ok = answers.containsKey(path) || exchange.getRequestMethod().equals("POST");
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // -1 tells HttpServer that no body follows, so the empty write below sends nothing.
            exchange.sendResponseHeaders(ok ? 200 : 503, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // The trailing slash lets relative mappings such as lights resolve to /hue/lights.
        String url = "http://localhost:" + server.getAddress().getPort() + "/";
        registry.add("matrix.url", () -> url);
        registry.add("sonos.url", () -> url + "sonos/");
        registry.add("hue.url", () -> url + "hue/");
    }

    @BeforeEach
    void clear() {
        received.clear();
        answers.clear();
    }

    /**
     * Calls the private step by reflection; it is given the previous track and returns the one to
     * pass in next time.
     */
    String showCurrentTrack(String previousTrack) {
        return ReflectionTestUtils.invokeMethod(application, "showCurrentTrackFromSonos", previousTrack);
    }

    @Test
    void contextBuildsEveryClient() {
        assertNotNull(ledMachineProxy);
        assertNotNull(hueServiceProxy);
        assertNotNull(ReflectionTestUtils.getField(application, "sonosProxy"));
    }

    @Test
    void aPassWithNoPressureHistoryGoesOnToTheLightChecks() throws Exception {
        // The lights, sensor 25 and room stats get answers, and InfluxDB below answers every query
        // with no points, the case with no pressure history.
        answers.put("/hue/lights", "{\"4\":{\"state\":{\"on\":false}},\"14\":{\"state\":{\"on\":false}}}");
        answers.put("/hue/sensors/25", "{\"state\":{\"temperature\":875}}");
        answers.put("/roomstats", "{\"humidity\":45,\"temperature\":21.37,\"pressure\":1013.62}");
        InfluxDB influxDB = mock(InfluxDB.class);
        Pong pong = new Pong();
        pong.setVersion("1.6.7");
        when(influxDB.ping()).thenReturn(pong);
        when(influxDB.query(any(Query.class))).thenReturn(TempControllerThreadTest.noPoints());
        // A new Application gets the bean's three clients by reflection, so the pass talks to this
        // server.
        Application pass = new Application();
        for (String field : new String[] {"ledMachineProxy", "sonosProxy", "hueServiceProxy"}) {
            ReflectionTestUtils.setField(pass, field, ReflectionTestUtils.getField(application, field));
        }

        // InfluxDBFactory.connect returns the mock only while this block is open.
        try (MockedStatic<InfluxDBFactory> factory = mockStatic(InfluxDBFactory.class)) {
            factory.when(() -> InfluxDBFactory.connect(anyString())).thenReturn(influxDB);
            // The first sleep, after the display, ends the endless loop; a failing pass ends it
            // earlier.
            Thread.currentThread().interrupt();
            // assertThrows fails if run returns or throws anything other than an
            // InterruptedException.
            assertThrows(InterruptedException.class, () -> pass.run(null));
        } finally {
            // Clears the interrupt flag, even when the assertion failed, so it cannot stop later
            // tests on this thread.
            Thread.interrupted();
        }
    }

    @Test
    void newTrackIsSentOnceAndSonosFailingSendsNothing() {
        answers.put("/sonos/state", "{\"currentTrack\":{\"artist\":\"Queen\",\"title\":\"Innuendo\"}}");
        // Starting from "", the track is new and is sent; the same track again sends nothing; with
        // no answer Sonos gets 503, and the previous track comes back with nothing sent.
        String track = showCurrentTrack("");
        assertEquals(track, showCurrentTrack(track));
        answers.clear();
        assertEquals(track, showCurrentTrack(track));

        // An unset font is written as null.
        assertEquals(List.of("/matrix {\"kind\":\"runner\",\"text\":\"Now playing: Queen - Innuendo\",\"font\":null}"),
                received);
    }

    @Test
    void displayBodyCarriesTempTrendAndBaro() {
        ledMachineProxy.display(new DefaultDisplay(18, "up", 1013));

        // DefaultDisplay's three arguments come out as temp, trend and baro.
        assertEquals(List.of("/display {\"temp\":18,\"trend\":\"up\",\"baro\":1013}"), received);
    }

    @Test
    void statsRunnerIsSentInLcdFont() throws InterruptedException {
        InfluxDB influxDB = mock(InfluxDB.class);
        // The first query answers the outdoor minimum 3.5, the second the maximum 12.25.
        when(influxDB.query(any(Query.class)))
                .thenReturn(TempControllerThreadTest.result(3.5), TempControllerThreadTest.result(12.25));
        TempControllerThread tempControllerThread = new TempControllerThread();
        ReflectionTestUtils.setField(tempControllerThread, "influxDB", influxDB);
        ReflectionTestUtils.setField(tempControllerThread, "roomstats", new Roomstats(40, 21.5, 1013.8));

        application.tempStats(tempControllerThread);

        String sent = received.get(0);
        // The time after "Tijd: " varies, so only the start and end are checked; pressure 1013.8
        // appears as 1013.
        assertTrue(sent.startsWith("/matrix {\"kind\":\"runner\",\"text\":\"Tijd: "), sent);
        assertTrue(sent.endsWith(" In: 21.5 Out Min: 3.5 Max: 12.25 P: 1013 hPa\",\"font\":\"LCD_FONT\"}"), sent);

        // No outdoor points in the last 24 hours: nothing is sent, and nothing is thrown.
        when(influxDB.query(any(Query.class))).thenReturn(TempControllerThreadTest.noPoints());
        application.tempStats(tempControllerThread);
        assertEquals(1, received.size());
    }

    @Test
    void greetReturnsTheMachinesGreeting() {
        // greet is a GET of /greeting mapped onto Greeting's content.
        answers.put("/greeting", "{\"content\":\"Hallo\"}");

        assertEquals("Hallo", ledMachineProxy.greet().getContent());
    }
}
