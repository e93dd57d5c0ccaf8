/*
 * Drives an interactive SSH shell on a radio device through JSch. conectar can first check that
 * the host is reachable, then opens a session and a vt102 shell channel on port 2222 or 22 and
 * reads the login output up to the "> " prompt. After that, callers alternate between two methods:
 * escribir sends a command ending in a carriage return, and leerHasta collects output until a
 * pattern or the prompt appears, moving through pager banners and giving up after 30 seconds. A
 * daemon timer and the volatile continuar flag share the timeout between the timer thread and the
 * reading thread.
 */
package SolveTix;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import net.telconet.general.red.General;

/**
 * Clase para conexiones cisco radio por SSH usando JSch
 */
public class SolveTixRadio extends JSch{
    private String hostname;
    private String prompt;
    /**
     * Volatile because the timer thread clears it while the reading thread loops on it. When it is
     * false, the finally block in leerHasta also clears the timer's interrupt.
     */
    private volatile boolean continuar = false;
    private Session session;
    private static final int TIMEOUT_CONNECT = 30000;
    private static final int MAX_TIMER_RECEIVE_DATA = 30000;
    private OutputStreamWriter datosHaciaServidor;
    private InputStream datosDesdeServidor;
    Channel canal;
    /**
     * Counts repeated end-of-stream reads within one leerHasta call; it is reset at the start of
     * each call.
     */
    private int contNoData = 0;
    private boolean imprimirBuffer = false;
    private boolean probarPing = true;
    private boolean imprimirStackEnExcepcion = false;
    /**
     * Number of repeated end-of-stream reads leerHasta tolerates before it stops reading.
     */
    final static int MAX_NO_DATA = 15;

    public SolveTixRadio(String host){
        this.hostname = host;
    }
    
    /**
     * Realiza la inicialización de los datos para la conexiòn al servidor, reconocimiento del prompt y tipo de conexion Ssh Emulación de terminal
     * @param usuario
     * @param clave
     * @param puerto
     * @throws JSchException
     * @throws IOException 
     */
    public void inicializarConexion(String usuario, String clave, int puerto) throws JSchException, IOException{
        // Fixed prompt. leerHasta stops on it when asked to, whatever pattern it was given.
        prompt = "> ";
        Properties config = new Properties();
        config.put("StrictHostKeyChecking", "no");
        session = this.getSession(usuario, hostname, puerto);
        session.setPassword(clave);
        session.setConfig(config);
        // TIMEOUT_CONNECT is in milliseconds, so the handshake and password login may take up to
        // 30 seconds.
        session.connect(TIMEOUT_CONNECT);        
        canal = session.openChannel("shell");
        datosHaciaServidor = new OutputStreamWriter(canal.getOutputStream());
        datosDesdeServidor = canal.getInputStream();
        ((ChannelShell)canal).setPtyType("vt102");
        canal.connect(TIMEOUT_CONNECT);
    }
    
    /**
     * Método para conectar con el servidor
     * @param usuario
     * @param clave
     * @param tipo
     * @throws JSchException
     * @throws IOException
     * @throws Exception 
     */
    public void conectar(String usuario, String clave, String tipo) throws JSchException, IOException, Exception{
        // Fails fast with an IOException, before any SSH work, when the ping check is enabled and
        // the host does not answer.
        if(probarPing && !General.hostEsAlcanzable(hostname)){
            throw new IOException("[ "+hostname+" ] El host no es alcanzable a nivel de red ...");
        }
        // Any tipo other than "servidor" (ignoring case) uses the standard port 22.
        if (tipo.equalsIgnoreCase("servidor")){
            this.inicializarConexion(usuario, clave, 2222);
        }
        else{
            this.inicializarConexion(usuario, clave, 22);
        }        
        // Consumes the login output so that the next leerHasta starts after the first prompt; the
        // returned text is discarded.
        this.leerHasta(prompt, true);
    }

    public boolean estaConectado(){
        return this.session!=null && this.session.isConnected();
    }

    public void desconectar() {
        // Needs a prior inicializarConexion, because session stays null until then.
        session.disconnect();
    }

    /**
     * Metodo para escritura de datos de conexión
     *
     * @param valor
     */
    public void escribir(String valor){
        try{
            // The carriage return acts as the Enter key on the emulated terminal. Errors are
            // swallowed and printed only when imprimirStackEnExcepcion is set.
            datosHaciaServidor.write(valor + "\r");
            datosHaciaServidor.flush();
            if(this.imprimirBuffer){System.out.println(valor);}
        }
        catch (Exception e) {
            if(this.imprimirStackEnExcepcion){e.printStackTrace();}
        }
    }

    /**
     * Método para leer datos hasta un prompt específico
     *
     * @param patron
     * @param detenerSiContienePrompt
     * @return
     */
    public String leerHasta(String patron, boolean detenerSiContienePrompt){
        // Captured so that the timer thread can interrupt this thread while it is blocked in read.
        final Thread lector = Thread.currentThread();
        Timer t = new Timer(true);
        try{
            TimerTask temporizador = new TimerTask() {
                @Override
                public void run() {
                    continuar = false;
                    lector.interrupt(); // despierta la lectura que espera datos del servidor
                }
            };
            // The deadline covers the whole call, not each character: 30 seconds after this line
            // the loop ends even if data keeps arriving.
            t.schedule(temporizador, MAX_TIMER_RECEIVE_DATA);
            this.contNoData = 0;
            // Comparing the last character first means the buffer is only scanned for the pattern
            // on characters that could complete it.
            char ultimoCaracter = patron.charAt(patron.length() - 1);
            StringBuffer sb = new StringBuffer();
            char ch = (char) datosDesdeServidor.read();
            this.continuar = true;
            char caracterAnterior;
            do{
                if (this.imprimirBuffer){System.out.print(ch);}
                caracterAnterior = ch;
                sb.append(ch);
                if (ch==']'){
                    if (sb.toString().length() >= 26){
                        // When the buffer ends with the 26-character pager banner, a space is sent
                        // to ask for the next page; escribir adds its own carriage return.
                        if (sb.toString().substring(sb.toString().length() - 26, sb.toString().length()).equals("-- [Q quit|D dump|up|down]")){
                            this.escribir(" \n");                        
                        }
                    }
                }
                // For example, with patron "# " and output "radio# ", the final space triggers the
                // check and the buffer ends with the pattern. The text is then returned with
                // backspace characters and "--More--" markers removed.
                if (ch == ultimoCaracter && sb.toString().endsWith(patron)){
                    t.cancel();
                    String tmpStr = sb.toString();
                    tmpStr = tmpStr.replaceAll("\b", "");
                    return tmpStr.replaceAll("--More--", "");
                }
                if (detenerSiContienePrompt) {
                    if (sb.toString().endsWith(prompt)){
                        t.cancel();
                        String tmpStr = sb.toString();
                        tmpStr = tmpStr.replaceAll("\b", "");
                        return tmpStr.replaceAll("--More--", "");
                        }
                    }
                    ch = (char) datosDesdeServidor.read();
                    // read returns -1 at end of stream, and the cast turns that into 65535. Only
                    // such values repeated back to back are counted, so after 15 of them the loop
                    // stops.
                    if(ch>255){// cuando hay fin de stream(-1) se convierte a no caracter en un char (65535)
                        if(ch==caracterAnterior){
                            this.contNoData++;
                        }
                    }
                    
                    // Stopping here leaves continuar false, so the method falls through to return
                    // null.
                    if(contNoData>= SolveTixRadio.MAX_NO_DATA){
                            t.cancel();
                            continuar = false;
                    }
                }  while (continuar && ch > 0);
            } catch (Exception e) {
            if(this.imprimirStackEnExcepcion){
                e.printStackTrace();
            }            
        } finally {
            t.cancel();
            if(!continuar){Thread.interrupted();} // no deja al que llama la interrupción del temporizador
        }
        // Reached on timeout, end of stream or any exception; the text read so far is discarded.
        return null;
    }

    public boolean sePermiteImprimirStackEnExcepcion(){
        return this.imprimirStackEnExcepcion;
    }
    
    public void permitirImprimirStackEnExcepcion(boolean imprimirStackEnExcepcionB){
        this.imprimirStackEnExcepcion = imprimirStackEnExcepcionB;
    }
    
    public boolean sePermitePruebaPing(){
        return this.probarPing;
    }
    
    public boolean sePermiteImprimirBuffer(){
        return this.imprimirBuffer;
    }
    
    public void permitirImprimirBuffer(boolean imprimirBufferB){
        this.imprimirBuffer = imprimirBufferB;
    }
    
    public String obtenerPrompt(){
        return prompt;
    }
    
    /**
     * When this is false, conectar skips the reachability check.
     */
    public void habilitarPruebaPing(boolean probarPingB){
        this.probarPing = probarPingB;
    }
    
}
