package evmezo.ledController;

import java.util.HashMap;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

import evmezo.ledController.lights.Light;
import evmezo.ledController.sensors.Sensor;

/**
 * The base URL holds the bridge's /api/{user}/ path, so the mappings below are relative to it.
 */
@FeignClient(name = "hue", url = "${hue.url:http://localhost:8000/api/ledcontroller/}")
public interface HueServiceProxy {

    /**
     * Maps each light id ("4", "14", ...) to its light.
     */
    @GetMapping("lights")
    HashMap<String, Light> retrieveLight();

    @GetMapping("sensors/{id}")
    Sensor retrieveSensor(@PathVariable("id") int id);
}
