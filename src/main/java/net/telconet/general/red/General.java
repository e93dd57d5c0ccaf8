package net.telconet.general.red;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Utilidades generales de red
 */
public class General {
    private static final int TIMEOUT_ALCANCE = 5000;

    /**
     * Indica si el host responde a nivel de red dentro de TIMEOUT_ALCANCE milisegundos
     * @param host
     * @return
     */
    public static boolean hostEsAlcanzable(String host) {
        // UnknownHostException is an IOException, so a name that does not resolve also gives
        // false.
        try {
            return InetAddress.getByName(host).isReachable(TIMEOUT_ALCANCE);
        } catch (IOException e) {
            return false;
        }
    }
}
