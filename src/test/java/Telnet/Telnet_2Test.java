/*
 * Runs a full telnet session against the simulated device for three models and two pager texts.
 * Each session checks that every reply line arrives in order, that no pager text remains and that
 * the output ends with the privileged prompt.
 */
package Telnet;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
class Telnet_2Test {
    static final String MORE = "--More--";
    static final String PRESS = "Press any key to continue or ESC to stop scrolling.";

    /** Conecta con el modelo dado, ejecuta un comando y revisa todas sus líneas, sin paginador */
    static void sesion(String modelo, String paginador) throws Exception {
        // Closing the device at the end of each session frees port 23, so the next call can bind
        // it again.
        try (EquipoSimulado equipo = new EquipoSimulado(modelo, "operador", "clave", paginador)) {
            Telnet_2 telnet = new Telnet_2("localhost", "operador", "clave");
            telnet.connect("Router>", "Router#", "enable", modelo);
            telnet.escribir("show interfaces");
            String salida = telnet.readUntil("Router#");
            telnet.desconectar();
            int desde = 0;
            for (String linea : EquipoSimulado.respuesta("show interfaces")) {
                // Each search starts at the previous match, so the lines must appear in the same
                // order as in the reply.
                desde = salida.indexOf(linea, desde);
                assertTrue(desde >= 0, "falta " + linea + " en " + salida);
            }
            assertFalse(salida.contains(paginador), salida);
            assertTrue(salida.endsWith("Router#"), salida);
        }
    }

    @Test
    void conectaComo7224EjecutaYLeePasandoElPaginador() throws Exception {
        sesion("7224", MORE);
    }

    @Test
    void loginDeMeaYDeModeloSoloConClaveYOtroPaginador() throws Exception {
        // "MEA" prompts with "(none) login: " and "Password:". "otro" is none of 7224, R1 or MEA,
        // so the device asks only "password: ".
        sesion("MEA", PRESS);
        sesion("otro", MORE);
    }
}
