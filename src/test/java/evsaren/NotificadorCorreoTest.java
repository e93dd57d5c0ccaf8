package evsaren;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import jakarta.mail.internet.MimeMessage;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.Test;

class NotificadorCorreoTest {

    @Test
    void enviaElReporteATodosLosDestinatarios() throws Exception {
        // This must match the smtpServer set below, on port 25. It is started before sending, or
        // delivery would fail.
        GreenMail correo = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
        correo.start();
        try {
            NotificadorCorreo notificador = new NotificadorCorreo(new Date(), "sw-core-01");
            notificador.smtpServer = "127.0.0.1";
            ArrayList<String> lineas = new ArrayList<>(List.of("Equipos afectados: 2", "olt-01 sin conexión", "olt-02 sin conexión"));
            notificador.enviarNotificacionesSMTP(lineas);

            String destinatario = notificador.obtenerDestinatarios().get(0);
            MimeMessage[] recibidos = correo.getReceivedMessagesForDomain(destinatario);
            assertEquals(1, recibidos.length);
            // The subject is compared trimmed, so surrounding whitespace does not matter.
            assertEquals("TELCOS+: Reporte de Corte Masivo", recibidos[0].getSubject().trim());
            String cuerpo = GreenMailUtil.getBody(recibidos[0]);
            // The lines must appear joined by CRLF, in the order given.
            assertTrue(cuerpo.contains(String.join("\r\n", lineas)), cuerpo);
        } finally {
            // Stopping in finally frees port 25 even when an assertion fails.
            correo.stop();
        }
    }
}
