/*
 * Drives LightAlertController.checkLightAlarm with mocked Hue and matrix clients placed in the two
 * singletons. Each test builds the controller while retrieveLight gives a starting state, then
 * restubs it to change the lights between checks. Only an off-to-on change of light 4 is expected
 * to send one special instruction.
 */
package evmezo.ledController.lightsAlert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

import evmezo.ledController.HueServiceProxy;
import evmezo.ledController.LedMachineProxy;
import evmezo.ledController.ledcontroller.MatrixInstruction;
import evmezo.ledController.lights.Light;
import evmezo.ledController.services.HueProxySingleton;
import evmezo.ledController.services.LedMachineSingleton;

class LightAlertControllerTest {

    HueServiceProxy hueServiceProxy = mock(HueServiceProxy.class);
    LedMachineProxy ledMachineProxy = mock(LedMachineProxy.class);

    /**
     * Builds the bridge's map for lights 4 and 14; only light 4 follows voordeurOn, and light 14
     * stays off.
     */
    static HashMap<String, Light> lights(boolean voordeurOn) {
        HashMap<String, Light> lights = new HashMap<>();
        for (String id : new String[] {"4", "14"}) {
            Light.State state = new Light.State();
            state.setOn(id.equals("4") && voordeurOn);
            Light light = new Light();
            light.setState(state);
            lights.put(id, light);
        }
        return lights;
    }

    LightAlertController startWith(boolean voordeurOn) {
        HueProxySingleton.init(hueServiceProxy);
        LedMachineSingleton.init(ledMachineProxy);
        when(hueServiceProxy.retrieveLight()).thenReturn(lights(voordeurOn));
        return new LightAlertController();
    }

    @Test
    void offToOnSendsOneSpecialNamingTheLamp() {
        LightAlertController controller = startWith(false);
        when(hueServiceProxy.retrieveLight()).thenReturn(lights(true));
        controller.checkLightAlarm();
        // The second check sees light 4 still on, so verify's one-call default proves the alert is
        // not repeated.
        controller.checkLightAlarm();

        ArgumentCaptor<MatrixInstruction> sent = ArgumentCaptor.forClass(MatrixInstruction.class);
        verify(ledMachineProxy).create(sent.capture());
        assertEquals("special", sent.getValue().getKind());
        assertEquals("De Voordeur lamp is ingeschakeld!", sent.getValue().getText());
    }

    @Test
    void onAtStartAndOnToOffSendNothing() {
        LightAlertController controller = startWith(true);
        controller.checkLightAlarm();
        when(hueServiceProxy.retrieveLight()).thenReturn(lights(false));
        // Starting on and then going off are neither of them off-to-on, so the matrix is never
        // called.
        controller.checkLightAlarm();

        verifyNoInteractions(ledMachineProxy);
    }

    @Test
    void aFailingBridgeOrMatrixIsRetriedAtTheNextCheck() {
        LightAlertController controller = startWith(false);
        when(hueServiceProxy.retrieveLight()).thenThrow(new RuntimeException("bridge down"))
                .thenReturn(lights(true));
        // Check one: the bridge fails and nothing is sent. Check two: light 4 is on but create
        // fails. Check three: it is still on and create succeeds, so the failed send was retried.
        // Check four: no change and no call, which makes two calls in all.
        controller.checkLightAlarm();
        doThrow(new RuntimeException("matrix down")).doNothing().when(ledMachineProxy).create(any());
        controller.checkLightAlarm();
        controller.checkLightAlarm();
        controller.checkLightAlarm();

        verify(ledMachineProxy, times(2)).create(any());
    }
}
