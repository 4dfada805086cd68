/*
 * Handles one local client per thread: it reads a single JSON line and turns its action into a
 * list of register command strings. It hands the whole list to the shared TelnetConnection, which
 * frames and sends the commands in order. A one-line JSON result goes back to the client, and then
 * the streams and the socket are closed.
 */
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 *	Servizio locale di ricezione richieste scontrini.
 *
 *	Costruisce i pacchetti contenenti le richieste con opportuni
 *	comandi per la cassa.
 */

public class RCHConnection extends Thread {
	private Socket clientSocket;
	private TelnetConnection telnet;
	
	public RCHConnection(Socket socket, TelnetConnection telnet) {
		this.clientSocket = socket;
		this.telnet = telnet;
	}

	public void run() {
		BufferedReader in = null;
	    PrintWriter out = null;
	    String line = "";
	    
	    /* Date */
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	    String logPrint = sdf.format(new Date());
	    
	    System.out.println(logPrint + " - Connection accepted: "+clientSocket);
		
		try{
			  InputStreamReader isr=new InputStreamReader(clientSocket.getInputStream());
			  in = new BufferedReader(isr);
			  OutputStreamWriter osw=new OutputStreamWriter(clientSocket.getOutputStream());
              BufferedWriter bw = new BufferedWriter(osw);
              // Autoflush only acts on println/printf/format, so replies written with print reach
              // the client when the writer is closed.
              out = new PrintWriter(bw, true);

              // Only the first line is read; if the client closes first it is null, Gson returns
              // null and the request takes the malformed path.
              line = in.readLine();
              
              Gson gson = new Gson();
              
              /* Se valida converte */
              try {
            	  Request req = gson.fromJson(line, Request.class);
            	  if(req == null || !req.isCorrectlyFormed())
            		  throw new JsonSyntaxException("Messaggio non valido.");
            	  ArrayList<String> elToSend = new ArrayList<String>();
            	  
            	  // An unrecognized action leaves the list empty, so sendCommand's loop sends
            	  // nothing.
            	  if(req.getAction().compareTo("stampaScontrino") == 0) {
            		  String headers[] = req.getHeader();

            		  for(String h : headers) {
            			  // A header "Negozio" becomes =\"/(Negozio), one command per header.
            			  String toSend = String.format("=\"/(%s)", h);
            			  elToSend.add(toSend);
            		  }

            		  Element el[] = req.getContent();

            		  for(Element e : el) {
            			  String toSend = String.format("=R%s/(%s)/$%d/*%d",
            					  			e.getNumRep(), e.getName(), 
            					  			e.getPrice(), e.getQuantity());
            			  elToSend.add(toSend);	
            		  }
            		  // Added after all item lines so it is always the last command of the
            		  // receipt.
            		  elToSend.add("=T1");
            	  }
            	  else if(req.getAction().compareTo("apriCassetto") == 0) {
            		  elToSend.add("=C86");
            	  }
            	  else if(req.getAction().compareTo("chiusuraFiscale") == 0) {
            		  elToSend.add("=C3");
            		  elToSend.add("=C10");
            		  elToSend.add("=C1");
            	  }
            	  try{
            		  // sendCommand is synchronized, so command batches from concurrent clients
            		  // never interleave on the register link.
            		  telnet.sendCommand(elToSend);
            	  }
            	  catch(Exception e){
            		  out.print("{\"result\": \"notConnected\"}");
            		  out.close();  
            	  }
              }
              catch(JsonSyntaxException e) {
            	  logPrint = sdf.format(new Date());
            	  System.err.println(logPrint + " - Received malformed request.");
            	  out.print("{\"result\": \"error\"}");
            	  out.close();  
              }

			  String response = "{\"result\": \"success\"}";
			  
			  out.print(response);
			  out.close();  	 
			  in.close();
			  clientSocket.close();
			}catch(IOException e){
				System.err.println(e.getMessage());
				// Closing here keeps a failed connection from holding its socket open.
				try { clientSocket.close(); } catch (IOException ex) {}
			}
	}
}
