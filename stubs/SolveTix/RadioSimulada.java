package SolveTix;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/**
 * Radio simulada (sustituto de pruebas, no es el equipo real): servidor SSH (sshd-core) en 127.0.0.1
 * con un usuario y una clave. Su shell escribe el prompt "> ", lee comandos terminados en \r, los repite
 * y responde con líneas calculadas del comando; tras cada página escribe el paginador y espera una tecla.
 */
public class RadioSimulada implements Closeable {
    static final String PAGINADOR = "-- [Q quit|D dump|up|down]";
    static final int LINEAS_POR_PAGINA = 4;
    private final SshServer sshd = SshServer.setUpDefaultServer();

    public RadioSimulada(int puerto, String usuario, String clave) throws IOException {
        sshd.setHost("127.0.0.1");
        sshd.setPort(puerto);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((u, c, sesion) -> usuario.equals(u) && clave.equals(c));
        sshd.setShellFactory(canal -> new Consola());
        sshd.start();
    }

    /** Líneas que la radio responde a un comando: dos páginas y media */
    public static String[] respuesta(String comando) {
        String[] lineas = new String[LINEAS_POR_PAGINA * 2 + 2];
        for (int i = 0; i < lineas.length; i++) {
            lineas[i] = comando.toUpperCase() + " linea " + (i + 1) + " de " + lineas.length;
        }
        return lineas;
    }

    @Override
    public void close() throws IOException {
        sshd.stop(true);
    }

    /** Shell de la radio: sshd no hace eco ni edición de línea, todo se hace aquí */
    private static class Consola implements Command, Runnable {
        private InputStream entrada;
        private OutputStream salida;
        private ExitCallback alSalir;

        public void setInputStream(InputStream in) { entrada = in; }
        public void setOutputStream(OutputStream out) { salida = out; }
        public void setErrorStream(OutputStream err) { }
        public void setExitCallback(ExitCallback callback) { alSalir = callback; }
        public void start(ChannelSession canal, Environment env) { new Thread(this, "radio-simulada").start(); }
        public void destroy(ChannelSession canal) { }

        public void run() {
            try {
                escribir("> ");
                StringBuilder linea = new StringBuilder();
                for (int c = entrada.read(); c != -1; c = entrada.read()) {
                    if (c != '\r' && c != '\n') {
                        linea.append((char) c);
                        continue;
                    }
                    String comando = linea.toString().trim();
                    linea.setLength(0);
                    if (comando.isEmpty()) {
                        continue;
                    }
                    escribir(comando + "\r\n");
                    String[] lineas = respuesta(comando);
                    for (int i = 0; i < lineas.length; i++) {
                        if (i > 0 && i % LINEAS_POR_PAGINA == 0) {
                            escribir(PAGINADOR);
                            if (entrada.read() == -1) {
                                return;
                            }
                            escribir("\r\n");
                        }
                        escribir(lineas[i] + "\r\n");
                    }
                    escribir("> ");
                }
            } catch (IOException e) {
                // el cliente cerró el canal
            } finally {
                alSalir.onExit(0);
            }
        }

        private void escribir(String texto) throws IOException {
            salida.write(texto.getBytes(StandardCharsets.UTF_8));
            salida.flush();
        }
    }
}
