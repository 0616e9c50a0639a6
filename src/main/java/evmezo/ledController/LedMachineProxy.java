/*
 * Declares the Feign client for the matrix service, with its base URL taken from matrix.url and
 * defaulting to localhost port 5000. Scrolling instructions go as JSON to POST matrix and the
 * default display to POST display. GET roomstats supplies the indoor temperature and pressure that
 * the polling thread reads.
 */
package evmezo.ledController;

import feign.Headers;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

import evmezo.ledController.ledcontroller.DefaultDisplay;
import evmezo.ledController.ledcontroller.Greeting;
import evmezo.ledController.ledcontroller.MatrixInstruction;
import evmezo.ledController.ledcontroller.Roomstats;

@FeignClient(name = "matrix", url = "${matrix.url:http://localhost:5000/}")
public interface LedMachineProxy {

    @PostMapping("matrix")
    @Headers("Content-Type: application/json")
    void create(@RequestBody MatrixInstruction matrixInstruction);

    @PostMapping("display")
    @Headers("Content-Type: application/json")
    void display(@RequestBody DefaultDisplay defaultDisplay);

    @GetMapping("greeting")
    Greeting greet();

    @GetMapping("roomstats")
    Roomstats roomstats();

}
