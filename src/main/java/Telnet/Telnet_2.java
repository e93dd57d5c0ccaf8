/*
 * Logs into a device over Telnet on port 23 and raises it to privileged mode, choosing the login
 * and password prompts by model: "7224", "R1" or "MEA". Any other model skips the login step and
 * waits for "password: ". readUntil reads the raw input stream one character at a time until a
 * pattern appears. It answers "--More--" and "Press any key" pagers with a space so that long
 * listings keep flowing, and strips those markers from the text it returns. escribir sends each
 * line through a PrintStream over the same connection.
 */
package Telnet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.commons.net.telnet.TelnetClient;

public class Telnet_2 {

    private TelnetClient telnet = new TelnetClient();
    private BufferedReader reader;
    private InputStream in;
    private PrintStream out;
    private String user;
    private String serverName;
    private String password;
    public static String promptComplete;
    public static String promptPrivilegios;

    public Telnet_2(String serverName, String user, String password) {
        this.serverName = serverName;
        this.user = user;
        this.password = password;
    }

    public void connect(String promptComplete, String promptPrivilegios, String modoPrivilegiado, String modelo) throws Exception, SocketTimeoutException, SocketException, IOException {
        // All timeouts are in milliseconds. setSoTimeout needs the open socket, so it comes after
        // connect; a read that waits 3 seconds raises SocketTimeoutException inside readUntil.
        telnet.setConnectTimeout(3000);
        telnet.connect(serverName, 23); // puerto telnet por defecto
        telnet.setDefaultTimeout(3000);
        telnet.setSoTimeout(3000);

        in = telnet.getInputStream();
        out = new PrintStream(telnet.getOutputStream());
        reader = new BufferedReader(new InputStreamReader(in));
        if (modelo.equalsIgnoreCase("7224")) {
            readUntil("login: ");
            escribir(user);
        } else if (modelo.equalsIgnoreCase("R1")) {
            System.out.println("****login R1****");
            readUntil("login: ");
            escribir(user);
        } else if (modelo.equalsIgnoreCase("MEA")) {
            readUntil("(none) login: ");
            escribir(user);
        }

        if (modelo.equalsIgnoreCase("MEA")) {
            readUntil("Password:");
            escribir(password);
        } else if (modelo.equalsIgnoreCase("R1")) {
            readUntil("Password: ");
            escribir(password);
        } else if (modelo.equalsIgnoreCase("7224")) {
            readUntil("Password: ");
            escribir(password);
        } else {
            readUntil("password: ");
            escribir(password);
        }

        // After login, this waits for the normal prompt, sends the privilege command, then waits
        // for the privileged prompt. If the prompt does not match, readUntil just returns after
        // the read timeout.
        readUntil(promptComplete);
        escribir(modoPrivilegiado);
        readUntil(promptPrivilegios);
    }

    public void desconectar() throws Exception {
        try {
            telnet.disconnect();
        } catch (Exception e) {
            System.out.println("BYE ERROR:" + e);
        }
    }

    public String readUntil(String pattern) throws Exception {
        StringBuffer sb = new StringBuffer();

        try {
            char lastChar = pattern.charAt(pattern.length() - 1);
            boolean found = false;

            // Kept as an int so that -1 (end of stream) can be told apart from a real character
            // before the cast.
            int check = in.read();
            char ch = (char) check;

            while (check != -1) {
                sb.append(ch);

                // The pager checks run only on the character that ends each banner: '-' for the
                // 8-character "--More--" and '.' for the 51-character scrolling prompt.
                if (ch == '-') {
                    if (sb.toString().length() >= 8) {
                        if (sb.toString().substring(sb.toString().length() - 8, sb.toString().length()).equals("--More--")) {
                            escribir(" \n");
                        }
                    }
                } else if (ch == '.') {
                    if (sb.toString().length() >= 51) {
                        if (sb.toString().substring(sb.toString().length() - 51, sb.toString().length()).equals("Press any key to continue or ESC to stop scrolling.")) {
                            escribir(" \n");
                        }
                    }
                }

                if (ch == lastChar) {
                    if (sb.toString().endsWith(pattern)) {
                        String tmpStr = sb.toString();
                        tmpStr = tmpStr.replaceAll("\b", "");

                        if (tmpStr.contains("--More--")) {
                            tmpStr = tmpStr.replaceAll("--More--", "");
                        }
                        // The returned text has backspaces and both pager banners removed.
                        return tmpStr.replaceAll("Press any key to continue or ESC to stop scrolling.", "");
                    }
                }

                check = in.read();
                ch = (char) check;
            }

        } catch (Exception e) {
            // Timeouts and other read errors are printed rather than thrown, and the partial
            // buffer is returned instead.
            System.out.println(this.serverName + ", ERROR LECTURA:" + e);
        }

        return sb.toString();

    }

    public void escribir(String value) {
        try {
            // println ends the line with the platform line separator.
            out.println(value);
            out.flush();

        } catch (Exception e) {
            System.out.println("ERROR ESCRITURA:" + e);
        }

    }

}
