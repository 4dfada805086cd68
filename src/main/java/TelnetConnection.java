import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TelnetNotificationHandler;

public class TelnetConnection extends Thread implements TelnetNotificationHandler {

	/* IP address and the port number, settings -Dremoteip and -Dremoteport */
	static String remoteip = System.getProperty("remoteip", "192.168.1.10");
	static int remoteport = Integer.getInteger("remoteport", 23);

	/* Telnet variable */
	static TelnetClient tc = null;

	/* Log file of the sent commands */
	static FileOutputStream fout = null;

	@Override
	public void receivedNegotiation(int negotiation_code, int option_code) {

		/* Convert negotiation_code into String to print */
		String command = null;
		if (negotiation_code == RECEIVED_DO) {
			command = "DO";
		} else if (negotiation_code == RECEIVED_DONT) {
			command = "DONT";
		} else if (negotiation_code == RECEIVED_WILL) {
			command = "WILL";
		} else if (negotiation_code == RECEIVED_WONT) {
			command = "WONT";
		}
		
		/* Print the received negotiation */
		System.out.println("Received " + command + " for option code " + option_code);
	}

	public void run() { 
		try {
			connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void connect() throws ConnectException, InterruptedException {
		/* Try to open the spy file */
		try {
			fout = new FileOutputStream ("spy.log", true);
		} catch (Exception e) {
			System.err.println("Exception while opening the spy file: " + e.getMessage());
		}

		tc = new TelnetClient();
		boolean connected = false;

		while (!connected) {
			try {
				/* Try to connect to the remote implementation */
				tc.connect(remoteip, remoteport);
				tc.registerNotifHandler(new TelnetConnection());
				
				/* Date */
			    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			    String logPrint = sdf.format(new Date());
				
				System.out.println(logPrint + " - Cassa connessa.");
				connected = true;
			} catch (Exception e) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			    String logPrint = sdf.format(new Date());
				System.err.println(logPrint + " - La cassa non è sulla rete.");
			}
		}
	}
	
	public synchronized void sendCommand(ArrayList<String> cmd) throws Exception {
		sendCommand(cmd, true);
	}

	/* Con retry, un solo nuovo tentativo dopo la riconnessione, dal comando non riuscito */
	private void sendCommand(ArrayList<String> cmd, boolean retry) throws Exception {

		int cont = 0;
		try {

		/* Data */
		byte[] buff = new byte[1024];
		int ret_read = 0;

		/* Input and output stream */
		InputStream instr = tc.getInputStream();
		OutputStream outstr = tc.getOutputStream();

			for (String command : cmd) {

				/* Costruiamo il comando concatenando stringhe */
				String start = "\u0002"; /* Byte start */

				String address = "01"; /* Address */

				int len = command.getBytes().length;
				String str_len;

				/* Calcoliamo la lunghezza su tre cifre */
				if (len < 10) {
					str_len = "00" + len;
				} else if (len < 100) {
					str_len = "0" + len;
				} else {
					str_len = len + "";
				}

				String concat = start + address + str_len + "N" + command + cont; /* NON FISCALE */

				cont++;

				/* Calcoliamo lo XOR */
				int xor = 0;
				byte[] bytes = concat.getBytes();
				String hash = "";

				for (byte b : bytes) {
					xor ^= b & 0xFF;
					hash = String.format("%02X", xor);
				}

				/* End byte */
				String end = "\u0003";

				/* Inseriamo il padding se l'hash ha una sola cifra */
				if (hash.length() == 1) {
					hash = "0" + hash;
				}

				/* Stringa finale */
				String toPrint = concat + hash + end;

				/* Write on the socket our data*/
				outstr.write(toPrint.getBytes());

				outstr.flush();

				/* Take the time for logging */
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				String logPrint = sdf.format(new Date()) + " - Command: " + command + "\n";
				fout.write(logPrint.getBytes());

				/* Wait for the back word up to its end byte, take the value in the first byte */
				int n = 0;
				do {
					ret_read = instr.read(buff, n, buff.length - n);
					if (ret_read < 0)
						throw new Exception(); /* End of stream */
					n += ret_read;
					String firstByte = String.format("%02X", buff[0]);
					
					/* Start Byte */
					if (firstByte.compareTo("02") == 0 && buff[n - 1] == 3) {
						/* Controlliamo se non abbiamo esaurito la carta */
						String seventhByte = String.format("%02X", buff[7]);
						if (seventhByte.compareTo("45") == 0) {
							fout.write((new Date() + " - End paper").getBytes());
							System.err.println(sdf.format(new Date()) + " - " + command + " not sended.");
							throw new Exception();
						}
						
						else {
							fout.write((sdf.format(new Date()) + " - Succesful execute.\n").getBytes());
							System.out.println(sdf.format(new Date()) + " - " + command + " sended.");
							break;
						}
					}
					/* Bad shots, or the back word not yet whole */
					else {
						if (firstByte.compareTo("02") != 0)
							n = 0;
						ret_read = 0;
					}
				} while (ret_read == 0);

			}

		} catch (Exception e) {
			if (!retry)
				throw e;
			try { tc.disconnect(); } catch (Exception ex) {}
			tc = new TelnetClient();
			try {
				tc.connect(remoteip, remoteport);
				tc.registerNotifHandler(new TelnetConnection());
				sendCommand(new ArrayList<String>(cmd.subList(Math.max(cont - 1, 0), cmd.size())), false);
			} catch (Exception ex) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			    String logPrint = sdf.format(new Date());
				System.err.println(logPrint + " - La cassa non è sulla rete.");
				throw new Exception();
			}
		}
	}
}
