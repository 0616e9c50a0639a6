package evmezo.ledController.services;

import evmezo.ledController.HueServiceProxy;

/**
 * Holds the HueServiceProxy that Application sets, for the classes that Spring does not build.
 */
public class HueProxySingleton {

    private static HueServiceProxy instance;

    public static void init(HueServiceProxy proxy) {
        instance = proxy;
    }

    public static HueServiceProxy getInstance() {
        return instance;
    }
}
