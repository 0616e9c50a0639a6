/*
 * Tests TempControllerThread against a mocked InfluxDB. One test runs its polling thread with Hue
 * and matrix mocks set in the singletons and checks the points it writes; the other calls getTrend
 * directly. result and noPoints build the query answers the thread reads, and ApplicationTest
 * reuses them.
 */
package evmezo.ledController.temperature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.List;

import org.influxdb.InfluxDB;
import org.influxdb.InfluxDBFactory;
import org.influxdb.dto.BatchPoints;
import org.influxdb.dto.Pong;
import org.influxdb.dto.Query;
import org.influxdb.dto.QueryResult;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;

import evmezo.ledController.HueServiceProxy;
import evmezo.ledController.LedMachineProxy;
import evmezo.ledController.ledcontroller.Roomstats;
import evmezo.ledController.sensors.Sensor;
import evmezo.ledController.services.HueProxySingleton;
import evmezo.ledController.services.LedMachineSingleton;

public class TempControllerThreadTest {

    /**
     * JUnit makes a new instance per test, so each test gets a fresh mock.
     */
    InfluxDB influxDB = mock(InfluxDB.class);

    /**
     * A query answer of one row: the time in column 0, the value in column 1.
     */
    public static QueryResult result(Object value) {
        QueryResult.Series series = new QueryResult.Series();
        series.setValues(List.of(List.of("2026-01-01T00:00:00Z", value)));
        QueryResult.Result result = new QueryResult.Result();
        result.setSeries(List.of(series));
        QueryResult queryResult = new QueryResult();
        queryResult.setResults(List.of(result));
        return queryResult;
    }

    /**
     * The answer for a window without points: a result with no series.
     */
    public static QueryResult noPoints() {
        QueryResult queryResult = new QueryResult();
        // A Result whose series is never set.
        queryResult.setResults(List.of(new QueryResult.Result()));
        return queryResult;
    }

    @Test
    void aFailedPollIsSkippedAndTheNextWritesOutdoorDegreesAndRoundedRoomStats() {
        HueServiceProxy hueServiceProxy = mock(HueServiceProxy.class);
        LedMachineProxy ledMachineProxy = mock(LedMachineProxy.class);
        Sensor sensor = new Sensor();
        sensor.setState(new Sensor.State());
        sensor.getState().setTemperature("1875");
        // The first poll fails; the second reads "1875", which is written as 18.75 outdoors.
        when(hueServiceProxy.retrieveSensor(25)).thenThrow(new RuntimeException("bridge down")).thenReturn(sensor);
        // 21.456 and 1013.875 are expected back rounded to two places: 21.46 and 1013.88.
        when(ledMachineProxy.roomstats()).thenReturn(new Roomstats(40, 21.456, 1013.875));
        Pong pong = new Pong();
        pong.setVersion("1.6.7");
        when(influxDB.ping()).thenReturn(pong);
        HueProxySingleton.init(hueServiceProxy);
        LedMachineSingleton.init(ledMachineProxy);

        TempControllerThread thread = new TempControllerThread();
        try (MockedStatic<InfluxDBFactory> factory = mockStatic(InfluxDBFactory.class)) {
            // setup connects while the factory is mocked, so the thread keeps the InfluxDB mock
            // after the block closes.
            factory.when(() -> InfluxDBFactory.connect(anyString())).thenReturn(influxDB);
            thread.setup();
        }
        // A daemon thread cannot keep the JVM alive if the loop never ends.
        thread.setDaemon(true);
        thread.start();
        // Ends the five-minute wait after the failed poll.
        thread.interrupt();

        ArgumentCaptor<BatchPoints> written = ArgumentCaptor.forClass(BatchPoints.class);
        // Waits up to five seconds for the started thread's write.
        verify(influxDB, timeout(5000)).write(written.capture());
        assertEquals("weerstats", written.getValue().getDatabase());
        assertEquals("temperatuur binnen=21.46,buiten=18.75\npressure binnen=1013.88\n",
                written.getValue().lineProtocol());
        // 18 from the outdoor 18.75 shows the fraction is dropped, not rounded.
        assertEquals(18, thread.getIntTemp());
    }

    @Test
    void trendIsUpOnlyWhenTheRecentMeanIsHigher() {
        TempControllerThread thread = new TempControllerThread();
        thread.influxDB = influxDB;
        when(influxDB.query(any(Query.class)))
                .thenReturn(result(1012.4), result(1013.1), result(1013.1), result(1013.1));

        assertEquals("up", thread.getTrend());
        assertEquals("down", thread.getTrend());
    }
}
