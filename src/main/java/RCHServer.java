/*
 * Starts the register link on its own thread and then serves local clients forever, giving each
 * accepted socket its own RCHConnection. All connections share that one TelnetConnection. Requests
 * that arrive before the link is up depend on sendCommand's reconnect attempt.
 */
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *	Classe principale da cui viene istanziato il server.
 *
 *	Il server e' in ascolto in locale sulla porta 1000 e istanzia
 *	ad ogni connessione uno thread della classe RCHConnection.
 */

public class RCHServer {
	public static void main(String[] args) throws IOException {
		
		/* Connessione alla cassa */
		TelnetConnection telnet = new TelnetConnection();
		telnet.start();
		
		// Binding to the loopback address with a backlog of 50 means only processes on this
		// machine can connect.
		ServerSocket serverSocket = new ServerSocket(1000, 50, InetAddress.getLoopbackAddress());
	    
	    /* Date */
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	    String logPrint = sdf.format(new Date());
	    
	    System.out.println(logPrint + " - Server is just started. - "
	    					+ "Good morning by Marlow, today i'm happy to serve you.");
	    System.out.println(logPrint+" - Server Socket: "+serverSocket);
	    
	    /* Accetta le connessioni */
	    Socket clientSocket = null;
	    // Accepting never stops, and each client's thread runs independently of this loop.
	    for (;;) {
	      clientSocket = serverSocket.accept();
	      /* Istanzia un nuovo thread sul client */
		  RCHConnection rchConnection = new RCHConnection(clientSocket, telnet);
		  rchConnection.start();
	    }	
	}
}
