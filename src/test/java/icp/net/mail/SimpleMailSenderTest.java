/*
 * Sends text and HTML mail through SimpleMailSender to an in-process GreenMail SMTP server and
 * checks what arrives. One server serves the whole class. Its mailboxes are emptied before each
 * test, so the shared send helper can expect exactly the four copies of one message. The last test
 * starts a second server to check that each sender delivers only to the port it was built with.
 */
package icp.net.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.mail.BodyPart;
import javax.mail.Message.RecipientType;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

public class SimpleMailSenderTest {
	/**
	 * dynamicPort lets the system pick a free port, so the sender is built from
	 * getSmtp().getPort() rather than from a fixed number.
	 */
	private static GreenMail server = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

	@BeforeClass
	public static void start() {
		server.start();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Before
	public void purge() throws Exception {
		server.purgeEmailFromAllMailboxes();
	}

	/**
	 * Builds a mail to two To, one Cc and one Bcc address and sends it to the given server. It
	 * checks the copy count, subject and visible recipients, then returns the first received copy.
	 */
	private MimeMessage send(GreenMail to, boolean html, String content) throws Exception {
		MailInfo m = new MailInfo();
		m.setFromAddress("shop@pay.test");
		m.setToAddresses("a@pay.test, b@pay.test");
		m.setCcAddresses("c@pay.test");
		m.setBccAddresses("d@pay.test");
		m.setSubject("账单 7");
		m.setContent(content);
		SimpleMailSender s = new SimpleMailSender("127.0.0.1", "" + to.getSmtp().getPort(), false, null, null);
		if (html) {
			s.sendHtmlMail(m);
		} else {
			s.sendTextMail(m);
		}
		MimeMessage[] got = to.getReceivedMessages();
		assertEquals(4, got.length); // a, b, c and d each get a copy
		assertEquals("账单 7", got[0].getSubject());
		assertEquals("a@pay.test, b@pay.test", InternetAddress.toString(got[0].getRecipients(RecipientType.TO)));
		assertEquals("c@pay.test", InternetAddress.toString(got[0].getRecipients(RecipientType.CC)));
		// The Bcc recipient gets a copy, but the header itself must not appear in what is
		// delivered.
		assertNull(got[0].getHeader("Bcc"));
		return got[0];
	}

	@Test
	public void textMailArrives() throws Exception {
		assertEquals("已付 12.00", send(server, false, "已付 12.00").getContent());
	}

	@Test
	public void htmlMailArrivesAsUtf8Html() throws Exception {
		// HTML mail arrives as a Multipart whose first body part holds the HTML.
		BodyPart p = ((Multipart) send(server, true, "<b>已付款</b>").getContent()).getBodyPart(0);
		assertEquals("text/html; charset=utf-8", p.getContentType());
		assertEquals("<b>已付款</b>", p.getContent());
	}

	@Test
	public void eachSendGoesToItsOwnServer() throws Exception {
		GreenMail other = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		other.start();
		try {
			send(server, false, "1");
			send(other, false, "2");
			// The previous send left four messages on this server; without purging, the helper's
			// count would be eight.
			other.purgeEmailFromAllMailboxes();
			send(other, true, "3");
		} finally {
			other.stop();
		}
	}
}
