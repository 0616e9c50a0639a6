/*
 * JSON body of the POST display call: temperature in whole degrees, pressure trend "up" or "down",
 * and pressure truncated to a whole number, as filled by the main loop.
 */
package evmezo.ledController.ledcontroller;

public class DefaultDisplay {

    int temp;
    String trend;
    int baro;

    public DefaultDisplay( int temp, String trend, int baro) {
        this.temp = temp;
        this.trend = trend;
        this.baro = baro;
    }

    public int getTemp() {

        return temp;
    }

    public String getTrend() {
        return trend;
    }

    public int getBaro() {
        return baro;
    }

    public void setTemp(final int temp) {
        this.temp = temp;
    }

    public void setTrend(final String trend) {
        this.trend = trend;
    }

    public void setBaro(final int baro) {
        this.baro = baro;
    }

}
