package evmezo.ledController.lights;

/**
 * A light as the Hue bridge sends it; only its on/off state is read.
 */
public class Light {

    State state;

    public State getState() {
        return state;
    }

    public void setState(final State state) {
        this.state = state;
    }

    public static class State {

        boolean on;

        public boolean isOn() {
            return on;
        }

        public void setOn(final boolean on) {
            this.on = on;
        }
    }
}
