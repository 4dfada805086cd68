/*
 * Runs the request path end to end. Each test starts a CashRegister thread on a free loopback
 * port, points TelnetConnection's static address at it, and sends one JSON line through a fresh
 * RCHConnection. The reply is compared with fixed JSON result strings, and the frames the register
 * logged in received are compared line by line. The static fields remoteip, remoteport and tc are
 * shared by all tests, so each test sets them before sending, and stopRegister closes any register
 * after every test.
 */
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.apache.commons.net.telnet.TelnetClient;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/* RCHConnection and TelnetConnection joined as RCHServer joins them, against the stand-in register */
@Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class RCHConnectionTest {
	static final String SUCCESS = "{\"result\": \"success\"}";
	static final String NOT_CONNECTED = "{\"result\": \"notConnected\"}";

	CashRegister register;
	TelnetConnection telnet = new TelnetConnection();

	void startRegister() throws Exception {
		register = new CashRegister(0, false);
		register.start();
		TelnetConnection.remoteip = "127.0.0.1";
		// Port 0 lets the system choose a free port; the bound port is read back here.
		TelnetConnection.remoteport = register.server.getLocalPort();
		telnet.start();
		// join waits for the telnet thread to end before any request is sent.
		telnet.join();
	}

	@AfterEach
	void stopRegister() throws IOException {
		if (register != null)
			register.close();
	}

	/* One client connection, one request line, the whole answer */
	String send(String line) throws IOException {
		// With backlog 1 on loopback, the client connects before accept, and the RCHConnection
		// thread gets the accepted end.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(server.getInetAddress(), server.getLocalPort())) {
			new RCHConnection(server.accept(), telnet).start();
			client.getOutputStream().write((line + "\n").getBytes());
			// readAllBytes returns only at end of stream, so this holds the whole answer once the
			// connection closes its side.
			return new String(client.getInputStream().readAllBytes());
		}
	}

	@Test
	void stampaScontrino() throws Exception {
		startRegister();
		assertEquals(SUCCESS, send("{\"action\": \"stampaScontrino\", \"header\": [\"Bar Roma\", \"Via Po 1\"], "
				+ "\"content\": [{\"numRep\": \"1\", \"name\": \"Caffè d’orzo\", \"price\": 120, \"quantity\": 2}, "
				+ "{\"numRep\": \"3\", \"name\": \"Brioche\", \"price\": 150, \"quantity\": 1}]}"));
		/* The stand-in shows each byte as one char */
		String name = new String("Caffè d’orzo".getBytes(), "ISO-8859-1");
		assertEquals(List.of("#0 =\"/(Bar Roma) ok", "#1 =\"/(Via Po 1) ok", "#2 =R1/(" + name + ")/$120/*2 ok",
				"#3 =R3/(Brioche)/$150/*1 ok", "#4 =T1 ok"), register.received);
	}

	@Test
	void apriCassettoAndChiusuraFiscale() throws Exception {
		startRegister();
		assertEquals(SUCCESS, send("{\"action\": \"apriCassetto\"}"));
		assertEquals(SUCCESS, send("{\"action\": \"chiusuraFiscale\"}"));
		// Frame numbers restart at #0 for each action: one frame for apriCassetto, then three
		// numbered 0 to 2 for chiusuraFiscale.
		assertEquals(List.of("#0 =C86 ok", "#0 =C3 ok", "#1 =C10 ok", "#2 =C1 ok"), register.received);
	}

	@Test
	void malformedRequest() throws Exception {
		startRegister();
		assertEquals("{\"result\": \"error\"}", send("not json"));
		assertEquals("{\"result\": \"error\"}", send("{\"action\": \"stampaScontrino\", \"header\": [\"Bar\"]}"));
		assertTrue(register.received.isEmpty());
	}

	@Test
	void noRegisterReachable() throws Exception {
		// Binding and then closing this socket leaves a port where nothing listens.
		try (ServerSocket closed = new ServerSocket(0)) {
			TelnetConnection.remoteip = "127.0.0.1";
			TelnetConnection.remoteport = closed.getLocalPort();
		}
		/* As while connect() is still trying */
		TelnetConnection.tc = new TelnetClient();
		assertEquals(NOT_CONNECTED, send("{\"action\": \"apriCassetto\"}"));
	}

	@Test
	void endOfPaperRetriedOnceFromTheFailedCommand() throws Exception {
		startRegister();
		// With paper 2, the third frame gets E; the test expects that same command resent once as
		// #0 and then notConnected.
		register.paper = 2;
		assertEquals(NOT_CONNECTED, send("{\"action\": \"stampaScontrino\", \"header\": [\"A\", \"B\", \"C\"], \"content\": []}"));
		assertEquals(List.of("#0 =\"/(A) ok", "#1 =\"/(B) ok", "#2 =\"/(C) ok", "#0 =\"/(C) ok"), register.received);
	}

	@Test
	void twoClientsAtOnce() throws Exception {
		startRegister();
		String receipt = "{\"action\": \"stampaScontrino\", \"header\": [" + "\"A\", ".repeat(30) + "\"B\"], \"content\": []}";
		Thread other = new Thread(() -> assertDoesNotThrow(() -> send(receipt)));
		other.start();
		assertEquals(SUCCESS, send(receipt));
		other.join();
		// Each receipt logs 32 frames, so equal halves show the two receipts were not interleaved.
		assertEquals(register.received.subList(0, 32), register.received.subList(32, 64));
	}

	@Test
	void clientResetLeavesServerRunning() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(server.getInetAddress(), server.getLocalPort())) {
			// Linger 0 makes close send a reset, so the connection thread starts on a socket
			// already reset; passing means join returns within the timeout.
			client.setSoLinger(true, 0);
			RCHConnection connection = new RCHConnection(server.accept(), telnet);
			client.close();
			connection.start();
			connection.join();
		}
	}

	@Test
	void registerClosedAfterConnect() throws Exception {
		startRegister();
		// Closing the register also closes its open client sockets, so the next send meets a
		// dropped link.
		register.close();
		assertEquals(NOT_CONNECTED, send("{\"action\": \"apriCassetto\"}"));
	}
}
