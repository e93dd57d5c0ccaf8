package evsaren;

import SolveTix.RadioSimulada;
import SolveTix.SolveTixRadio;
import Telnet.EquipoSimulado;
import Telnet.Telnet_2;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import jakarta.mail.internet.MimeMessage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Ejemplo de uso de la biblioteca como lo hace el back end, contra los equipos simulados de stubs/ y GreenMail:
 * una sesión telnet y una SSH en paralelo, y el reporte de lo leído enviado por correo.
 */
public class Ejemplo {

    /** Agrega al reporte, de una vez, el título y las líneas no vacías de lo leído */
    static void agregar(ArrayList<String> reporte, String titulo, String leido) {
        // Both pool tasks call this at the same time on the same ArrayList, so the lock keeps each
        // title next to its own lines and keeps the adds from racing. For example, "a\r\n\r\n b "
        // splits into "a", "" and " b ", and adds the title, "  a" and "  b".
        synchronized (reporte) {
            reporte.add(titulo);
            for (String linea : leido.split("\r?\n")) {
                if (!linea.isBlank()) {
                    reporte.add("  " + linea.trim());
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // Model "7224" makes the device ask for both login and password, and these credentials
        // match the ones the telnet task uses below.
        EquipoSimulado equipo = new EquipoSimulado("7224", "operador", "clave", "--More--");
        RadioSimulada radio = new RadioSimulada(22, "admin", "clave");
        GreenMail correo = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
        correo.start();

        ArrayList<String> reporte = new ArrayList<>();
        ThreadPoolExec pool = new ThreadPoolExec(2);
        pool.ejecutarEnPool(() -> {
            try {
                Telnet_2 telnet = new Telnet_2("127.0.0.1", "operador", "clave");
                // After "enable" the device ends every reply with "\r\nRouter#", so the read below
                // stops only after the whole paged output.
                telnet.connect("Router>", "Router#", "enable", "7224");
                telnet.escribir("show interfaces");
                agregar(reporte, "Equipo 127.0.0.1 (telnet):", telnet.readUntil("Router#"));
                telnet.desconectar();
            } catch (Exception e) {
                agregar(reporte, "Equipo 127.0.0.1 (telnet): error", e.toString());
            }
        });
        pool.ejecutarEnPool(() -> {
            try {
                SolveTixRadio ssh = new SolveTixRadio("127.0.0.1");
                ssh.conectar("admin", "clave", "radio");
                ssh.escribir("show wireless");
                agregar(reporte, "Radio 127.0.0.1 (ssh):", ssh.leerHasta(ssh.obtenerPrompt(), true));
                ssh.desconectar();
            } catch (Exception e) {
                agregar(reporte, "Radio 127.0.0.1 (ssh): error", e.toString());
            }
        });
        // The report is mailed only after this wait, so it holds the lines from both tasks.
        pool.esperarEjecucionThreads();

        NotificadorCorreo notificador = new NotificadorCorreo(new Date(), "sw-core-01");
        // Points the notifier at the GreenMail server started above.
        notificador.smtpServer = "127.0.0.1";
        notificador.enviarNotificacionesSMTP(reporte);

        for (MimeMessage mensaje : correo.getReceivedMessages()) {
            System.out.println("Asunto: " + mensaje.getSubject());
            System.out.println("Destinatarios: " + Arrays.toString(mensaje.getAllRecipients()));
            System.out.println(GreenMailUtil.getBody(mensaje));
        }
        correo.stop();
        radio.close();
        equipo.close();
    }
}
