package evmezo.ledController.ledcontroller;

/**
 * JSON of the matrix machine's room sensor: humidity in percent, temperature in degrees and
 * pressure in hPa.
 */
public class Roomstats {

    int humidity;
    double temperature;
    double pressure;

    public Roomstats() {
    }

    public Roomstats(int humidity, double temperature, double pressure) {
        this.humidity = humidity;
        this.temperature = temperature;
        this.pressure = pressure;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getPressure() {
        return pressure;
    }

    public void setTemperature(final double temperature) {
        this.temperature = temperature;
    }

    public void setPressure(final double pressure) {
        this.pressure = pressure;
    }

}
