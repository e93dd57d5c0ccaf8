/*
 * Sends a mass-outage report by SMTP as a single message. It connects, greets the server and sets
 * the sender. It then adds every address from obtenerDestinatarios both as an envelope recipient
 * and as a CC header, and writes the header followed by the caller's lines, each ending in "\n".
 * Failures are printed rather than thrown, and the connection is closed in the finally block.
 */
package evsaren;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.net.smtp.SMTPClient;
import org.apache.commons.net.smtp.SMTPReply;
import org.apache.commons.net.smtp.SimpleSMTPHeader;

/**
 * Clase que se usará para notificar por correo electrónico el reporte de corte masivo
 */
public class NotificadorCorreo {
    Date fechaActual;
    Connection conex;
    SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
    String smtpServer;
    String sender;
    String nombreSwitch;
    int totalEquiposAfectados = 0;
    
    
    public NotificadorCorreo(Date fecha, String nombreSwS){
        this.fechaActual = fecha;
        this.smtpServer="smtp-interno.example";
        this.sender="avisos@correo.example";
        this.nombreSwitch = nombreSwS;
    }
    
    /**
     * Builds a new list on every call, holding one fixed address.
     */
    public ArrayList<String> obtenerDestinatarios(){
        ArrayList<String> destinatarios = new ArrayList<String>();
        destinatarios.add("avisos@correo.example");
        return destinatarios;
    }
    
    public void enviarNotificacionesSMTP(ArrayList<String> lineasMensaje) throws SQLException, IOException{
        
        ArrayList<String> listaDest = this.obtenerDestinatarios();
        SMTPClient smtp = new SMTPClient();
        try {
            
            smtp.connect( this.smtpServer );
            smtp.helo( smtpServer );
            smtp.setSender( sender );

            System.out.println( "Servidor SMTP: "+smtp.getReplyString() );
            System.out.println( "Envia: "+sender );

            // getReplyCode holds the reply to the last command, setSender (MAIL FROM), so this
            // check sees only that reply and not the greeting or HELO replies.
            int reply = smtp.getReplyCode();

            if ( !SMTPReply.isPositiveCompletion( reply ) )
            {
                smtp.disconnect();
                System.err.println( "SMTP ha rechazado la conexion" );
                throw new Exception( "SMTP ha rechazado la conexion" );
            }

            SimpleSMTPHeader header = new SimpleSMTPHeader( sender, "sin-respuesta@correo.example", "TELCOS+: Reporte de Corte Masivo \n" );
            
            Iterator<String> it = listaDest.iterator();
            while(it.hasNext()){
                String destinatario = it.next();
                smtp.addRecipient(destinatario);
                header.addCC(destinatario);
            }
            
            // Returns null when the server does not accept the DATA command.
            Writer data = smtp.sendMessageData();
            
            if ( data != null )
            {
                data.write( header.toString() );
                for(String linea:lineasMensaje)
                {
                    data.write( linea+"\n" );
                }
                // The writer must be closed, which sends the terminating dot, before
                // completePendingCommand can read the server's final reply.
                data.close();

                boolean resultado = smtp.completePendingCommand();

                if ( resultado==false )
                {
                    System.out.println( "El correo no pudo ser enviado" );
                }
                else{
                    System.out.println("Enviado");
                }
            }
            else{
                throw new Exception("Error al tratar de escribir el cuerpo del mensaje");
            }
            
        } catch (Exception e) {
            // Every exception, including the two thrown above, is only printed. Only disconnect in
            // the finally block can still raise an IOException to the caller.
            System.out.println( "  "+e.getMessage() );
        }
        finally{smtp.disconnect();}
    }
    
}
