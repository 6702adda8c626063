package icp.net.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * The port is the one in the test mail-sender.properties. The sender runs as an application in a
 * JVM of its own; the wrong-password case changes the server's password.
 */
public class ServerMailSenderTest {
	private static GreenMail server = new GreenMail(ServerSetupTest.SMTP.port(3125));

	@BeforeClass
	public static void start() {
		server.start();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	public static void main(String[] args) throws Exception {
		MailInfo m = new MailInfo();
		m.setFromAddress("shop@pay.test");
		m.setToAddresses("ops@pay.test");
		m.setSubject("Daily report");
		m.setContent("ok");
		new ServerMailSender().sendTextMail(m);
	}

	/** Returns the first exception the sender ended in, or null. */
	private static String send(String serverPassword) throws Exception {
		server.setUser("shop@pay.test", "shop", serverPassword);
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), ServerMailSenderTest.class.getName())
				.redirectErrorStream(true).start();
		String failure = new Scanner(p.getInputStream()).findWithinHorizon("\\S+Exception", 0);
		p.waitFor();
		return failure;
	}

	@Test
	public void mailArrivesAfterLogin() throws Exception {
		assertNull(send("s3cret"));
		assertEquals("Daily report", server.getReceivedMessages()[0].getSubject());
	}

	@Test
	public void wrongPasswordFails() throws Exception {
		assertEquals("javax.mail.AuthenticationFailedException", send("other"));
	}
}
