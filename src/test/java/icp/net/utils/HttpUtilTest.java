/*
 * Runs a Jetty server on loopback with a servlet that answers through HttpUtil's three ways of
 * sending a client on: an auto-submitting POST form, a 302 GET redirect and a server-side forward.
 * The path after /pay/ picks the way. A second servlet at /target echoes the request attributes
 * that forward sets. Tests open plain HttpURLConnections to this server and check the raw
 * response.
 */
package icp.net.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpUtilTest {
	/**
	 * Port 0 lets the system choose a port; call reads the actual one from the first connector.
	 */
	private static Server server = new Server(new InetSocketAddress("127.0.0.1", 0));

	@BeforeClass
	public static void start() throws Exception {
		ServletContextHandler ctx = new ServletContextHandler();
		ctx.addServlet(new ServletHolder(new HttpServlet() {
			protected void doGet(HttpServletRequest req, HttpServletResponse resp)
					throws ServletException, IOException {
				// LinkedHashMap keeps insertion order, which the expected form text and Location
				// header depend on.
				Map<String, String> p = new LinkedHashMap<String, String>();
				p.put("amt", "1 & 2");
				p.put("memo", "<付款>");
				if (req.getPathInfo().equals("/post")) {
					HttpUtil.sendPostRedirect("https://bank.test/pay", null, "GBK", p, resp);
				} else if (req.getPathInfo().equals("/get")) {
					// A null value is written as an empty value, giving "note=" in the Location.
					p.put("note", null);
					// The spaces around the URL and the stray "&" after "?" are expected to be
					// dropped when the parameters are merged, giving "?id=7&amt=...".
					HttpUtil.sendGetRedirect(" https://bank.test/pay?&id=7 ", "UTF-8", p, resp);
				} else {
					HttpUtil.forward("/target", p, req, resp);
				}
			}
		}), "/pay/*");
		ctx.addServlet(new ServletHolder(new HttpServlet() {
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				resp.setContentType("text/plain; charset=UTF-8");
				resp.getWriter().write(req.getAttribute("amt") + "|" + req.getAttribute("memo"));
			}
		}), "/target");
		server.setHandler(ctx);
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static HttpURLConnection call(String op) throws IOException {
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/pay/" + op).openConnection();
		// Without this the connection would follow the 302 toward bank.test instead of returning
		// it.
		c.setInstanceFollowRedirects(false);
		return c;
	}

	private static String body(HttpURLConnection c, String charset) throws IOException {
		// The \A delimiter makes the scanner return the whole stream as a single token.
		return new Scanner(c.getInputStream(), charset).useDelimiter("\\A").next();
	}

	@Test
	public void postRedirectAnswersAutoPostForm() throws Exception {
		HttpURLConnection c = call("post");
		assertEquals("text/html; charset=GBK", c.getContentType());
		String html = body(c, "GBK");
		// Values are HTML-escaped in the form: "&" becomes &amp;, the angle brackets become &lt;
		// and &gt;, and the non-ASCII characters become numeric character references.
		assertTrue(html, html.contains("charset=GBK\"/>"));
		assertTrue(html, html.contains("<form name=\"AutoForm\" target=\"_self\" action=\"https://bank.test/pay\" method=\"post\">"
				+ "<input type=\"hidden\" name=\"amt\" value=\"1 &amp; 2\" />"
				+ "<input type=\"hidden\" name=\"memo\" value=\"&lt;&#20184;&#27454;&gt;\" /></form>"));
	}

	@Test
	public void getRedirectAnswers302WithMergedUrl() throws Exception {
		HttpURLConnection c = call("get");
		assertEquals(302, c.getResponseCode());
		// Values are form-encoded in UTF-8: the space becomes "+", "&" becomes %26, and each
		// Chinese character becomes three %XX bytes.
		assertEquals("https://bank.test/pay?id=7&amt=1+%26+2&memo=%3C%E4%BB%98%E6%AC%BE%3E&note=", c.getHeaderField("Location"));
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("b", "1");
		p.put("a", null);
		// With true the keys come out sorted, so "a" precedes "b" despite insertion order, and the
		// null value gives "a=".
		assertEquals("a=&b=1", HttpUtil.getEncodedQueryStr(p, true, "UTF-8"));
	}

	@Test
	public void forwardReachesTargetWithAttributes() throws Exception {
		// forward hands the parameters to the target as request attributes, unencoded.
		assertEquals("1 & 2|<付款>", body(call("forward"), "UTF-8"));
	}
}
