package Telnet;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Equipo simulado (sustituto de pruebas, no es el equipo real): servidor telnet en 127.0.0.1:23 que pide
 * el login como el modelo dado, revisa usuario y clave, muestra el prompt de usuario (Router>), pasa al
 * privilegiado (Router#) con "enable" y responde los demás comandos con líneas calculadas del comando,
 * paginadas con el texto de paginador dado: tras cada página espera la respuesta del cliente.
 */
public class EquipoSimulado implements Closeable {
    static final int LINEAS_POR_PAGINA = 3;
    private final ServerSocket servidor = new ServerSocket(23, 5, InetAddress.getByName("127.0.0.1"));
    private final String modelo, usuario, clave, paginador;
    private final Thread hilo;

    public EquipoSimulado(String modelo, String usuario, String clave, String paginador) throws IOException {
        this.modelo = modelo;
        this.usuario = usuario;
        this.clave = clave;
        this.paginador = paginador;
        hilo = new Thread(() -> {
            while (!servidor.isClosed()) {
                try (Socket cliente = servidor.accept()) {
                    atender(new BufferedReader(new InputStreamReader(cliente.getInputStream())),
                            new PrintStream(cliente.getOutputStream(), true));
                } catch (IOException e) {
                    // cliente desconectado o servidor cerrado
                }
            }
        }, "equipo-simulado");
        hilo.setDaemon(true);
        hilo.start();
    }

    /** Líneas que el equipo responde a un comando: tres páginas y una línea */
    public static String[] respuesta(String comando) {
        String[] lineas = new String[LINEAS_POR_PAGINA * 3 + 1];
        for (int i = 0; i < lineas.length; i++) {
            lineas[i] = "[" + comando + "] linea " + (i + 1) + " de " + lineas.length;
        }
        return lineas;
    }

    private void atender(BufferedReader entrada, PrintStream salida) throws IOException {
        boolean conUsuario = modelo.equalsIgnoreCase("7224") || modelo.equalsIgnoreCase("R1") || modelo.equalsIgnoreCase("MEA");
        String u = usuario;
        if (conUsuario) {
            salida.print(modelo.equalsIgnoreCase("MEA") ? "(none) login: " : "login: ");
            u = leer(entrada);
        }
        salida.print(!conUsuario ? "password: " : modelo.equalsIgnoreCase("MEA") ? "Password:" : "Password: ");
        if (!usuario.equals(u) || !clave.equals(leer(entrada))) {
            salida.print("\r\nLogin incorrect\r\n");
            return;
        }
        String prompt = "\r\nRouter>";
        salida.print(prompt);
        for (String comando = leer(entrada); comando != null; comando = leer(entrada)) {
            if (comando.isEmpty()) {
                continue;
            }
            if (comando.equals("enable")) {
                prompt = "\r\nRouter#";
            } else {
                String[] lineas = respuesta(comando);
                for (int i = 0; i < lineas.length; i++) {
                    if (i > 0 && i % LINEAS_POR_PAGINA == 0) {
                        salida.print(paginador);
                        entrada.readLine();
                    }
                    salida.print("\r\n" + lineas[i]);
                }
            }
            salida.print(prompt);
        }
    }

    private static String leer(BufferedReader entrada) throws IOException {
        String linea = entrada.readLine();
        return linea == null ? null : linea.replace("\0", "").trim();
    }

    @Override
    public void close() throws IOException {
        servidor.close();
        try {
            hilo.join(3000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
