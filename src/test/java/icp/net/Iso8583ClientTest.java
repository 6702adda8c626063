/*
 * Sends 0200 requests through Iso8583Client to a BankHostStub on the local port from
 * bank-host.properties. One test compares the frames the host saw with what the client printed and
 * reads back a UmsRequestField in field 48; the other expects a kept-alive client to recover after
 * a refused connection and a read time-out.
 */
package icp.net;

import static org.junit.Assert.*;

import com.torlabex.iso8583.IsoMessage;
import com.torlabex.iso8583.IsoType;
import com.torlabex.iso8583.IsoValue;
import com.torlabex.iso8583.MessageFactory;

import icp.iso8583.UmsRequestField;
import icp.utils.HexUtils;
import icp.utils.PropUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Properties;

import org.junit.Test;

import icp.stubs.BankHostStub;

/**
 * Job 2 against the bank host stand-in, with a UMS field carried in field 48 (job 4).
 */
public class Iso8583ClientTest {

	@Test
	public void loggedFramesAreTheBytesThatCrossedTheSocket() throws Exception {
		for (boolean binary : new boolean[] { false, true }) {
			Properties p = new Properties();
			p.putAll(PropUtils.getProperties("bank-host.properties"));
			p.setProperty("USE_BINARY", "" + binary);
			// Length header and body formats are switched together on host and client.
			p.setProperty("USE_BINARY_LEN", "" + binary);
			BankHostStub host = new BankHostStub(p);
			host.start();
			MessageFactory<IsoMessage> mfact = Iso8583Client.createMessageFactory("demo-8583msg.xml");
			mfact.setUseBinaryMessages(binary);
			Iso8583Client client = new Iso8583Client("127.0.0.1", Integer.parseInt(p.getProperty("PORT")), mfact,
					new ConsoleStreamLogger());
			client.setLengthBytes(2);
			client.setUseBinaryLength(binary);
			// Response field 48 is decoded as a UmsRequestField, which lets the cast below work.
			client.getResponseCustomFields().put(48, new UmsRequestField());

			UmsRequestField ums = new UmsRequestField();
			ums.setTransCode("123456");
			ums.setValue("0001", "商户", IsoType.ALPHA, 2);
			IsoMessage req = mfact.newMessage(0x200);
			req.setValue(11, "000001", IsoType.NUMERIC, 6);
			req.setField(48, new IsoValue<UmsRequestField>(IsoType.LLLVAR, ums, ums));

			ByteArrayOutputStream console = new ByteArrayOutputStream();
			PrintStream stdout = System.out;
			// stdout is swapped for a buffer to capture the logger's output, and restored in
			// finally.
			System.setOut(new PrintStream(console, true, "UTF-8"));
			IsoMessage resp;
			try {
				resp = client.request(req);
			} finally {
				System.setOut(stdout);
				host.stop();
			}
			byte[] sent = host.getLastRequest();
			// Binary: two big-endian bytes; text: four hex digits, so 0025 is 37.
			int size = binary ? (sent[0] & 0xff) << 8 | (sent[1] & 0xff) : Integer.parseInt(new String(sent, 0, 4), 16);
			// The header counts only the bytes after it.
			assertEquals(sent.length - (binary ? 2 : 4), size);
			String log = console.toString("UTF-8");
			assertTrue(log, log.contains("[Resuest>>]\n" + HexUtils.prettyPrintHex(sent)));
			assertTrue(log, log.contains("[Response<<]\n" + HexUtils.prettyPrintHex(host.getLastResponse())));

			UmsRequestField back = (UmsRequestField) resp.getField(48).getValue();
			assertEquals("123456", back.getTransCode());
			assertEquals("商户", back.getFieldValue("0001"));
		}
	}

	private static IsoMessage request(Iso8583Client client, String trace) throws Exception {
		IsoMessage req = client.getMessageFactory().newMessage(0x200);
		req.setValue(11, trace, IsoType.NUMERIC, 6);
		return client.request(req);
	}

	@Test
	public void keptAliveClientReconnectsAfterAFailedConnectAndATimedOutRead() throws Exception {
		Properties p = PropUtils.getProperties("bank-host.properties");
		Iso8583Client client = new Iso8583Client("127.0.0.1", Integer.parseInt(p.getProperty("PORT")),
				Iso8583Client.createMessageFactory("demo-8583msg.xml"), null);
		client.setLengthBytes(2);
		client.setUseBinaryLength(false);
		client.setKeepAlive(true);
		// 1000 ms; the host's answerDelay of 1500 below exceeds it.
		client.setReadingTimeout(1000);
		try {
			// No host yet, so the connect is refused.
			request(client, "000001");
			fail();
		} catch (ConnectException e) {
			// the host is not up yet
		}
		BankHostStub host = new BankHostStub(p);
		host.start();
		try {
			host.answerDelay = 1500;
			try {
				request(client, "000001");
				fail();
			} catch (SocketTimeoutException e) {
				// the answer comes after the read time-out
			}
			host.answerDelay = 0;
			// The same client must reconnect and return the reply to trace 000002, not the late
			// one to 000001.
			assertEquals("000002", request(client, "000002").getField(11).getValue());
		} finally {
			client.close();
			host.stop();
		}
	}
}
