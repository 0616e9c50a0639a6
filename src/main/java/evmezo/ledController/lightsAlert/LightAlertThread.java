package evmezo.ledController.lightsAlert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Marks a light alert; LightAlertController starts one on each off-to-on switch.
 */
public class LightAlertThread extends Thread {

    private static final Logger log = LoggerFactory.getLogger(LightAlertThread.class);

    @Override
    public void run() {
        log.info("Light alert");
    }
}
