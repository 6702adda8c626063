/*
 * Mail-sending contract: an implementation holds server settings and sends a mail either as plain
 * text or as HTML.
 */
package icp.net.mail;

import javax.mail.MessagingException;

/**
 * Mail Sender.
 */
@Deprecated
public interface IMailSender {
	MailServerInfo getServerInfo();
	void setServerInfo(MailServerInfo serverInfo);
	
	void sendTextMail(MailInfo mailInfo)
	throws MessagingException;
	
	void sendHtmlMail(MailInfo mailInfo)
	throws MessagingException;
}
