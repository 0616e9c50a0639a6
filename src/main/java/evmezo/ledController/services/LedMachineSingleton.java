package evmezo.ledController.services;

import evmezo.ledController.LedMachineProxy;

/**
 * Holds the LedMachineProxy that Application sets, for the classes that Spring does not build.
 */
public class LedMachineSingleton {

    private static LedMachineProxy instance;

    public static void init(LedMachineProxy proxy) {
        instance = proxy;
    }

    public static LedMachineProxy getInstance() {
        return instance;
    }
}
