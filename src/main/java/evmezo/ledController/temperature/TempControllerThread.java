/*
 * Polls the environment in the background and keeps the latest readings for the main loop. Every
 * five minutes it reads the side-door Hue sensor temperature and the matrix service's room stats,
 * then writes both to the InfluxDB database "weerstats". Getters return the cached values, or
 * query Influx for the 24-hour min/max and the pressure trend. setup must run before start,
 * because run uses the proxies and connection it sets. The volatile fields carry readings from
 * this thread to the caller's thread.
 */
package evmezo.ledController.temperature;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.influxdb.InfluxDB;
import org.influxdb.InfluxDBFactory;
import org.influxdb.dto.BatchPoints;
import org.influxdb.dto.Point;
import org.influxdb.dto.Pong;
import org.influxdb.dto.Query;
import org.influxdb.dto.QueryResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import evmezo.ledController.HueServiceProxy;
import evmezo.ledController.LedMachineProxy;
import evmezo.ledController.ledcontroller.Roomstats;
import evmezo.ledController.services.HueProxySingleton;
import evmezo.ledController.services.LedMachineSingleton;

public class TempControllerThread extends Thread {
    private static final Logger log = LoggerFactory.getLogger(TempControllerThread.class);

    HueServiceProxy hueServiceProxy;
    LedMachineProxy ledMachineProxy;
    private static final int POLLING_INTERVAL = 300000;
    private static final int SIDEDOOR_SENSOR = 25;
    /**
     * Read once, when the class loads, from the influx.url system property.
     */
    private static final String DATABASE_URL = System.getProperty("influx.url", "http://localhost:8086/");

    String tempString = "0000";
    volatile int tempInteger ;
    BatchPoints batchPoints = BatchPoints.database("weerstats").build();
    InfluxDB influxDB;
    /**
     * Built from zeros, so getPressure and getInnerTemp return zero until the first successful
     * poll.
     */
    volatile Roomstats roomstats = new Roomstats(0, 0.0, 0.0);

    /**
     * If the ping reports version "unknown", it returns early and the connection is kept without
     * setting the log level.
     */
    public void setup() {
        hueServiceProxy = HueProxySingleton.getInstance();
        ledMachineProxy = LedMachineSingleton.getInstance();
        influxDB = InfluxDBFactory.connect(DATABASE_URL);

        Pong response = influxDB.ping();
        if (response.getVersion().equalsIgnoreCase("unknown")) {
            log.error("Error pinging server.");
            return;
        } else {
            log.info("Pong gives {}{}", response.getVersion(), response.toString());
        }
        influxDB.setLogLevel(InfluxDB.LogLevel.BASIC);
    }

    @Override
    public void run() {

        log.info("TempControllerThread started");

        while(true) {
            // A failed call is logged and ends this poll only; polling goes on.
            try {
                // The sensor gives text in hundredths, for example "2150". A parse failure skips
                // the room stats and the Influx write for this poll.
                tempString = hueServiceProxy.retrieveSensor(SIDEDOOR_SENSOR)
                        .getState()
                        .getTemperature();
                tempInteger = Integer.parseInt(tempString);

                roomstats = ledMachineProxy.roomstats();

                registerInfluxStats();
            } catch (Exception e) {
                log.error("Polling failed: {}", e.getMessage());
            }

            try {
                // An interrupt is printed and polling carries on.
                Thread.sleep(POLLING_INTERVAL);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void registerInfluxStats() {
        // Start a fresh batch so earlier points are not written again
        batchPoints = BatchPoints.database("weerstats").build();
        // "2150" is stored as buiten 21.5, and the indoor temperature is rounded to two places.
        batchPoints.point(Point.measurement("temperatuur")
                .addField("buiten", Double.parseDouble(tempString) / 100.0)
                .addField("binnen", round(roomstats.getTemperature(), 2))
                .build());

        batchPoints.point(Point.measurement("pressure")
                .addField("binnen", round(roomstats.getPressure(),2))
                .build());
        influxDB.write(batchPoints);
    }

    /**
     * The cast truncates, so 1013.9 hPa gives 1013.
     */
    public int getPressure() {
        return (int) roomstats.getPressure();
    }

    public double getInnerTemp() {
        return roomstats.getTemperature();
    }

    /**
     * Returns the first value of the first series as text. With no data in the window the lookup
     * throws, which the callers' catch blocks log.
     */
    public String getMinTemp() {
        Query query = new Query(
                "select min(buiten) from temperatuur " +
                        "where time > now() - 24h", "weerstats");
        QueryResult queryResult = influxDB.query(query);
        return queryResult.getResults().get(0).getSeries().get(0).getValues().get(0).get(1).toString();
    }

    public String getMaxTemp() {
        Query query = new Query(
                "select max(buiten) from temperatuur " +
                        "where time > now() - 24h", "weerstats");
        QueryResult queryResult = influxDB.query(query);
        return queryResult.getResults().get(0).getSeries().get(0).getValues().get(0).get(1).toString();
    }

    /**
     * Compares the mean pressure 4–8 hours ago with the mean over the last 4 hours. For example,
     * 1012.3 then 1013.0 gives "up", and equal means give "down".
     */
    public String getTrend() {
        Query query = new Query(
                "select mean(binnen) from pressure " +
                        "where time < now() -4h " +
                        "and time > now()-8h",
                "weerstats");
        QueryResult queryResult = influxDB.query(query);
        String before = queryResult.getResults().get(0).getSeries().get(0).getValues().get(0).get(1).toString();

        query = new Query(
                "select mean(binnen) from pressure " +
                        "where time > now() -4h",
                "weerstats");
        queryResult = influxDB.query(query);
        String current = queryResult.getResults().get(0).getSeries().get(0).getValues().get(0).get(1).toString();

        log.info("Druk was:{} Druk is nu {}", before, current);
        if(Double.parseDouble(current) > Double.parseDouble(before)) {
            return "up";
        } else {
            return "down";
        }
    }

    /**
     * Integer division truncates toward zero, so 2199 gives 21 and -250 gives -2.
     */
    public int getIntTemp() {
        // Sensor reports hundredths of a degree
        return tempInteger / 100;
    }

    /**
     * Going through Double.toString keeps the decimal digits as printed, so 2.345 rounds HALF_UP
     * to 2.35 rather than following its binary expansion.
     */
    private static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(Double.toString(value));
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }
}
