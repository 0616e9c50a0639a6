package evmezo.ledController.sensors;

/**
 * A sensor as the Hue bridge sends it; only its temperature is read.
 */
public class Sensor {

    State state;

    public State getState() {
        return state;
    }

    public void setState(final State state) {
        this.state = state;
    }

    public static class State {

        /**
         * Hundredths of a degree as text, e.g. "1875"; the bridge sends a number.
         */
        String temperature;

        public String getTemperature() {
            return temperature;
        }

        public void setTemperature(final String temperature) {
            this.temperature = temperature;
        }
    }
}
