/*
 * Watches two Hue lights and alerts on the LED matrix when one switches on. The constructor
 * records each light's on/off state from one bridge call, so HueProxySingleton and
 * LedMachineSingleton must already be set. Each check fetches the lights again and compares each
 * one with the recorded state. On an off-to-on change it starts a LightAlertThread and sends a
 * "special" message. Any change updates the record.
 */
package evmezo.ledController.lightsAlert;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import evmezo.ledController.HueServiceProxy;
import evmezo.ledController.LedMachineProxy;
import evmezo.ledController.ledcontroller.MatrixInstruction;
import evmezo.ledController.lights.Light;
import evmezo.ledController.services.HueProxySingleton;
import evmezo.ledController.services.LedMachineSingleton;

public class LightAlertController {

    private static final Logger log = LoggerFactory.getLogger(LightAlertController.class);
    private static final String LIGHT_ID_VOORKANT = "4";
    private static final String LIGHT_ID_ZIJKANT = "14";

    private HueServiceProxy hueServiceProxy;
    private LedMachineProxy ledMachineProxy;
    private LightAlertThread lightAlertThread;
    private List<String> checkLights = Arrays.asList(LIGHT_ID_VOORKANT, LIGHT_ID_ZIJKANT);
    private HashMap<String, String> lightNames = new HashMap<>();
    /**
     * Keyed by light id, and filled in the constructor so that later replace calls find their key.
     */
    public Map<String, Boolean> lightStatus = new HashMap<>();

    public LightAlertController() {

        lightNames.put(LIGHT_ID_VOORKANT, "Voordeur lamp");
        lightNames.put(LIGHT_ID_ZIJKANT, "Zijkant lamp");

        hueServiceProxy = HueProxySingleton.getInstance();
        ledMachineProxy = LedMachineSingleton.getInstance();
        // Unlike checkLightAlarm, the constructor catches nothing, so a failing bridge or a
        // missing light here ends construction with an exception.
        HashMap<String, Light> lightMap = hueServiceProxy.retrieveLight();

        checkLights.forEach(light -> {
            retrieveStatus(light, lightMap.get(light));
        });
    }

    /**
     * One bridge call per check covers both lights. A failing bridge or matrix is logged, and the
     * next check tries again.
     */
    public void checkLightAlarm() {

        try {
            HashMap<String, Light> lightMap = hueServiceProxy.retrieveLight();

            checkLights.forEach(light -> {
                lightStatusChanged(light, lightMap.get(light));
            });
        } catch (Exception e) {
            log.error("Light check failed: {}", e.getMessage());
        }
    }

    /**
     * Only a switch to on raises the alert; a switch to off just updates the record. Example:
     * light 4 recorded off and now on starts the thread, sends "De Voordeur lamp is ingeschakeld!"
     * and records true. A null light throws, and checkLightAlarm catches it.
     */
    public void lightStatusChanged(String lightNumber, Light light) {
        Boolean currentStatus = light.getState().isOn();
        if (currentStatus != lightStatus.get(lightNumber)) {
            log.info("Status van lamp {} is nu: {}", lightNames.get(lightNumber), currentStatus);
            if (currentStatus) {
                lightAlertThread = new LightAlertThread();
                lightAlertThread.start();
                ledMachineProxy.create(new MatrixInstruction(
                        "special",
                        "De " + lightNames.get(lightNumber) + " is ingeschakeld!"));

            }
            lightStatus.replace(lightNumber, currentStatus);
        }
    }

    private void retrieveStatus(String lightNumber, Light light) {
        log.info("LIGHT {} Status: {}", lightNumber, light.getState().isOn());
        lightStatus.put(lightNumber, light.getState().isOn());
    }

}
