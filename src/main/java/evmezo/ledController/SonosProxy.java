/*
 * Feign client that fetches the current Sonos state with GET state from sonos.url.
 */
package evmezo.ledController;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;

import evmezo.ledController.sonos.SonosState;

@FeignClient(name = "lights", url = "${sonos.url:http://localhost:5005/}")
public interface SonosProxy {

    @GetMapping("state")
    SonosState retrieveSonosState();
}
