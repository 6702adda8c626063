package icp.stubs;

import co.evvibex.pboc.crypto.CryptoUtils;

import com.torlabex.iso8583.IsoMessage;
import com.torlabex.iso8583.IsoType;
import com.torlabex.iso8583.MessageFactory;

import icp.net.Iso8583Client;
import icp.utils.Converter;
import icp.utils.PropUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Properties;

/**
 * Stand-in for the bank's ISO 8583 host, which can't be had here; it is not the bank's host.
 * It listens on loopback at the PORT of its settings and reads frames as Iso8583Client writes
 * them (LEN_BYTES, USE_BINARY_LEN, USE_BINARY, DOUBLE_SIZE_MSGTYPE), parsing them with the
 * project's MessageFactory and the client's message config (ISO8583_MSG_CONF_NAME). Each request
 * is answered with its response type: the request fields that the config lists for the response,
 * field 39 "00" and field 64 the MAC made as IsoMsgGenerator makes it with MAC_KEY; or field 39
 * "A0" without a MAC when the request's MAC does not match. A request it cannot parse closes the
 * connection.
 */
public class BankHostStub {
	private final Properties settings;
	private final MessageFactory<IsoMessage> mfact;
	private final int lenBytes;
	private final boolean binaryLen;
	private ServerSocket server;
	private Thread acceptor;
	private volatile byte[] lastRequest;
	private volatile byte[] lastResponse;
	/** Milliseconds to wait before each answer, so that a test can make a client's read time out. */
	public volatile int answerDelay;

	public BankHostStub(Properties settings) throws IOException {
		this.settings = settings;
		mfact = Iso8583Client.createMessageFactory(get("ISO8583_MSG_CONF_NAME", "iso8583msg.xml"));
		mfact.setUseBinaryMessages(Boolean.parseBoolean(get("USE_BINARY", "false")));
		mfact.setDoubleLenMsgType(Boolean.parseBoolean(get("DOUBLE_SIZE_MSGTYPE", "false")));
		lenBytes = Integer.parseInt(get("LEN_BYTES", "2"));
		binaryLen = Boolean.parseBoolean(get("USE_BINARY_LEN", "true"));
	}

	private String get(String key, String defaultValue) {
		return PropUtils.getProperty(settings, key, defaultValue);
	}

	public void start() throws IOException {
		server = new ServerSocket(Integer.parseInt(get("PORT", "9911")), 50, InetAddress.getLoopbackAddress());
		acceptor = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = server.accept();
						new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						}).start();
					}
				} catch (IOException e) {
					// stopped
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Returns once the port is closed: a blocked accept can still take a connection until it ends. */
	public void stop() throws IOException, InterruptedException {
		server.close();
		acceptor.join();
	}

	/** The last request frame received and the last response frame sent, length headers included. */
	public byte[] getLastRequest() {
		return lastRequest;
	}

	public byte[] getLastResponse() {
		return lastResponse;
	}

	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				byte[] head = new byte[binaryLen ? lenBytes : lenBytes * 2];
				in.readFully(head);
				int size = binaryLen ? new BigInteger(1, head).intValue() : Integer.parseInt(new String(head, "US-ASCII"), 16);
				byte[] frame = Arrays.copyOf(head, head.length + size);
				in.readFully(frame, head.length, size);
				lastRequest = frame;
				boolean textType = !mfact.getUseBinaryMessages() || mfact.isDoubleLenMsgType();
				String type = textType ? new String(frame, head.length, 4, "US-ASCII")
						: Converter.binToHexString(frame, head.length, 2);
				IsoMessage req = mfact.parseMessageStream(new ByteArrayInputStream(frame),
						Integer.parseInt(type, 16), lenBytes, binaryLen);
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				answer(req).write(buf, lenBytes);
				lastResponse = buf.toByteArray();
				Thread.sleep(answerDelay);
				out.write(lastResponse);
				out.flush();
			}
		} catch (EOFException e) {
			// the client closed the connection
		} catch (Exception e) {
			System.err.println("[BankHostStub] closing the connection: " + e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private IsoMessage answer(IsoMessage req) throws Exception {
		Integer type = mfact.getResponseType(req.getType());
		IsoMessage resp = mfact.newMessage(type == null ? req.getType() + 0x10 : type);
		resp.setBinaryLength(binaryLen);
		for (int f : mfact.getParseMap(resp.getType()).keySet()) {
			if (f != 39 && f != 64 && req.hasField(f)) {
				resp.setField(f, req.getField(f));
			}
		}
		boolean macOk = req.hasField(64)
				&& Arrays.equals(mac(req), (byte[]) req.getField(64).getValue());
		resp.setValue(39, macOk ? "00" : "A0", IsoType.ALPHA, 2);
		if (macOk) {
			resp.setValue(64, mac(resp), IsoType.BINARY, 8);
		}
		return resp;
	}

	private byte[] mac(IsoMessage m) throws Exception {
		boolean withType = !Boolean.parseBoolean(get("NO_MSGTYPE_MAC", "false"));
		return CryptoUtils.desEncrypt(m.genXorHashForMac(null, 0, true, withType),
				Converter.hexStringToBin(get("MAC_KEY", "")));
	}

	/** Runs the stand-in with the settings of a classpath properties file until it is killed. */
	public static void main(String[] args) throws Exception {
		BankHostStub stub = new BankHostStub(PropUtils.getProperties(args.length > 0 ? args[0] : "bank-host.properties"));
		stub.start();
		System.out.println("[BankHostStub] listening on port " + stub.server.getLocalPort());
		Thread.currentThread().join();
	}
}
