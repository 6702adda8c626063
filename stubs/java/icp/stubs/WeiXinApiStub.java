/*
 * Serves token and message requests over HTTPS on loopback. It issues a random token when the corp
 * id and secret match its settings, and records each text message that is sent with a token it
 * issued.
 */
package icp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the WeChat Enterprise API (https://qyapi.weixin.qq.com/cgi-bin), for tests only: an
 * HTTPS server on loopback serving /cgi-bin/gettoken and /cgi-bin/message/send. It issues tokens for
 * the one corp id and secret of its settings, accepts a text message only with a token it issued
 * and still holds, and keeps every accepted message body. Its tokens live only as long as it runs.
 * Settings (system properties): weixin.stub.corpid, weixin.stub.secret, weixin.stub.port (443),
 * weixin.stub.keystore and weixin.stub.storepass (a PKCS12 key store for qyapi.weixin.qq.com).
 */
public class WeiXinApiStub {
	private final String corpId;
	private final String secret;
	private final HttpsServer server;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final List<JSONObject> messages = new CopyOnWriteArrayList<JSONObject>();
	private final AtomicInteger tokensIssued = new AtomicInteger();

	public static WeiXinApiStub start() throws Exception {
		return new WeiXinApiStub(System.getProperties());
	}

	public WeiXinApiStub(Properties settings) throws Exception {
		corpId = settings.getProperty("weixin.stub.corpid");
		secret = settings.getProperty("weixin.stub.secret");
		char[] pass = settings.getProperty("weixin.stub.storepass").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(settings.getProperty("weixin.stub.keystore"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		int port = Integer.parseInt(settings.getProperty("weixin.stub.port", "443"));
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/cgi-bin/gettoken", this::getToken);
		server.createContext("/cgi-bin/message/send", this::send);
		server.start();
	}

	public String getCorpId() {
		return corpId;
	}

	/** The bodies of the accepted messages, in the order they came. */
	public List<JSONObject> getMessages() {
		return messages;
	}

	public int getTokensIssued() {
		return tokensIssued.get();
	}

	public void stop() {
		server.stop(0);
	}

	private void getToken(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		if (!corpId.equals(q.get("corpid"))) {
			reply(ex, error(40013, "invalid corpid"));
		} else if (!secret.equals(q.get("corpsecret"))) {
			reply(ex, error(40091, "secret is invalid"));
		} else {
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.add(token);
			tokensIssued.incrementAndGet();
			// The real service expires a token after the 7200 seconds it states. Here a token
			// stays valid until the server stops, because nothing ever removes it from the set.
			reply(ex, error(0, "ok").put("access_token", token).put("expires_in", 7200));
		}
	}

	private void send(HttpExchange ex) throws IOException {
		byte[] raw = readAll(ex.getRequestBody());
		if (!tokens.contains(query(ex).get("access_token"))) {
			reply(ex, error(40001, "invalid access_token"));
			return;
		}
		JSONObject body;
		try {
			body = new JSONObject(new String(raw, "UTF-8"));
		} catch (RuntimeException e) {
			reply(ex, error(47001, "data format error"));
			return;
		}
		if (!body.optString("agentid").matches("[0-9]+")) {
			reply(ex, error(40056, "invalid agentid"));
		} else if (!"text".equals(body.optString("msgtype"))) {
			reply(ex, error(40008, "invalid message type"));
		} else if (body.optJSONObject("text") == null || body.getJSONObject("text").optString("content").isEmpty()) {
			reply(ex, error(44004, "empty content"));
		} else if ((body.optString("touser") + body.optString("toparty") + body.optString("totag")).isEmpty()) {
			reply(ex, error(40035, "no recipient: touser, toparty and totag all empty"));
		} else {
			messages.add(body);
			reply(ex, error(0, "ok"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	private static JSONObject error(int code, String msg) {
		return new JSONObject().put("errcode", code).put("errmsg", msg);
	}

	private static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	private static void reply(HttpExchange ex, JSONObject json) throws IOException {
		byte[] b = json.toString().getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}
}
