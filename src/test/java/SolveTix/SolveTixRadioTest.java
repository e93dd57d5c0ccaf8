/*
 * Tests the SSH client against two simulated radios started once for the class: admin/clave on
 * port 22 and root/secreto on port 2222. Each test is limited to 60 seconds.
 */
package SolveTix;

import static org.junit.jupiter.api.Assertions.*;

import com.jcraft.jsch.JSchException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
class SolveTixRadioTest {
    static RadioSimulada radio, servidor;

    @BeforeAll
    static void levantar() throws Exception {
        radio = new RadioSimulada(22, "admin", "clave");
        servidor = new RadioSimulada(2222, "root", "secreto");
    }

    @AfterAll
    static void detener() throws Exception {
        radio.close();
        servidor.close();
    }

    @Test
    void conectaEjecutaYLeePasandoElPaginador() throws Exception {
        SolveTixRadio ssh = new SolveTixRadio("localhost");
        ssh.conectar("admin", "clave", "radio");
        assertTrue(ssh.estaConectado());
        ssh.escribir("show wireless");
        // The radio sends 10 lines in pages of 4 with a pager after each page, so all lines arrive
        // only if the client answers the pager, and the final "> " prompt ends the read.
        String salida = ssh.leerHasta("> ", true);
        assertTrue(salida.startsWith("show wireless\r\n"), salida);
        int desde = 0;
        for (String linea : RadioSimulada.respuesta("show wireless")) {
            // Searching from the previous match checks that the lines come in order, and the
            // result is above 0 because the echoed command comes first.
            desde = salida.indexOf(linea, desde);
            assertTrue(desde > 0, "falta " + linea + " en " + salida);
        }
        assertTrue(salida.endsWith("> "));
        ssh.desconectar();
        assertFalse(ssh.estaConectado());
    }

    @Test
    void servidorUsaPuerto2222SinRespuestaVenceElTemporizadorYClaveErradaFalla() throws Exception {
        SolveTixRadio ssh = new SolveTixRadio("localhost");
        // Only the radio on port 2222 accepts root/secreto, so connecting here shows that
        // "servidor" reaches that port.
        ssh.conectar("root", "secreto", "servidor");
        assertTrue(ssh.estaConectado());
        assertNull(ssh.leerHasta("> ", true)); // nada escrito: el servidor calla y a los 30 s se deja de leer
        ssh.desconectar();

        SolveTixRadio errada = new SolveTixRadio("localhost");
        // The radio on port 22 rejects this password, so connecting must throw and leave the
        // client disconnected.
        assertThrows(JSchException.class, () -> errada.conectar("admin", "otra", "radio"));
        assertFalse(errada.estaConectado());
    }
}
