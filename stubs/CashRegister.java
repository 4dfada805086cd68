import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *	STAND-IN for the RCH cash register, a device not rebuilt here: it only
 *	checks, prints and answers the frames that TelnetConnection sends.
 *
 *	java stubs/CashRegister.java [port] [--no-paper]
 */

public class CashRegister extends Thread {
	/* STX "01" length "N" command sequence XOR ETX */
	static final Pattern FRAME = Pattern.compile("\u000201(\\d{3})N(.*)(..)\u0003", Pattern.DOTALL);

	final ServerSocket server;
	/* Commands it still prints before the paper ends */
	volatile int paper;
	/* Each command with its sequence number and whether the checks held */
	final List<String> received = Collections.synchronizedList(new ArrayList<>());
	final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());

	CashRegister(int port, boolean noPaper) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		paper = noPaper ? 0 : Integer.MAX_VALUE;
	}

	public static void main(String[] args) throws IOException {
		List<String> a = List.of(args);
		int port = a.isEmpty() || a.get(0).startsWith("-") ? 2323 : Integer.parseInt(a.get(0));
		System.out.println("Cassa simulata su 127.0.0.1:" + port);
		new CashRegister(port, a.contains("--no-paper")).run();
	}

	/* One connection after another, as the server reconnects */
	public void run() {
		try {
			for (;;) {
				Socket s = server.accept();
				clients.add(s);
				new Thread(() -> serve(s)).start();
			}
		} catch (IOException e) {
			/* closed */
		}
	}

	void close() throws IOException {
		server.close();
		for (Socket s : clients.toArray(new Socket[0]))
			s.close();
	}

	void serve(Socket s) {
		try (s) {
			InputStream in = s.getInputStream();
			/* IAC WILL ECHO, as a telnet server offers */
			s.getOutputStream().write(new byte[] { (byte) 255, (byte) 251, 1 });
			StringBuilder frame = null;
			for (int b; (b = in.read()) != -1;) {
				if (b == 2)
					frame = new StringBuilder();
				/* Bytes outside frames are the client's telnet answers */
				if (frame == null)
					continue;
				frame.append((char) b);
				if (b == 3) {
					s.getOutputStream().write(answer(frame.toString()));
					frame = null;
				}
			}
		} catch (IOException e) {
			/* closed */
		}
	}

	byte[] answer(String f) {
		Matcher m = FRAME.matcher(f);
		boolean ok = m.matches();
		int len = ok ? Math.min(Integer.parseInt(m.group(1)), m.group(2).length()) : 0;
		String cmd = ok ? m.group(2).substring(0, len) : f, seq = ok ? m.group(2).substring(len) : "";
		ok = ok && seq.matches("\\d+") && m.group(3).equals(xor(f.substring(0, f.length() - 3)));
		String line = "#" + seq + " " + cmd + (ok ? " ok" : " controlli falliti");
		System.out.println(line);
		received.add(line);
		/* Byte 7: 'E' end of paper, 'K' done */
		String reply = "\u000201001N" + (paper-- > 0 ? "K" : "E") + seq;
		return (reply + xor(reply) + "\u0003").getBytes();
	}

	static String xor(String s) {
		int y = 0;
		for (char c : s.toCharArray())
			y ^= c;
		return String.format("%02X", y & 0xFF);
	}
}
