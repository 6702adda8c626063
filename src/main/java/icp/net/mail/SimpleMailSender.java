package icp.net.mail;

import icp.utils.SysLogger;

import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * 简单邮件（不带附件的邮件）发送器
 * 
 */
@Deprecated
public class SimpleMailSender 
implements IMailSender 
{
    
    /** Mail servier info. */
    private MailServerInfo serverInfo=null;
	
	/** Default constructor. */
	public SimpleMailSender() {
	}
	/**
	 * Calls setServerInfo rather than assigning the field, so subclass overrides apply.
	 */
	public SimpleMailSender(MailServerInfo serverInfo) {
		this();
		setServerInfo(serverInfo);
	}
	public SimpleMailSender(String mailServerHost, String mailServerPort,
	        boolean validate, String userName, String password) {
		this();
		setServerInfo(mailServerHost,mailServerPort,validate,userName,password);
	}

	/**
	 * @return the serverInfo
	 */
	public MailServerInfo getServerInfo() {
		return serverInfo;
	}

	/**
	 * @param serverInfo the serverInfo to set
	 */
	public void setServerInfo(MailServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}
	
	/**
	 * Init server information.
	 * @param mailServerHost mail server host.
	 * @param mailServerPort mail server port.
	 * @param validate is need login the mail server?
	 * @param userName server log info.
	 * @param password server log info.
	 */
	public void setServerInfo(String mailServerHost, String mailServerPort,
	        boolean validate, String userName, String password) {
		// Replaces any earlier server info with a newly built object.
		setServerInfo(new MailServerInfo(mailServerHost, mailServerPort, validate, userName,
	            password));
	}
    
	/**
	 * 以文本格式发送邮件
	 * @param mailInfo 待发送的邮件的信息
	 */
	public void sendTextMail(MailInfo mailInfo)
	throws MessagingException 
	{
		SysLogger.info("[SimpleMailSender] sendTextMail()");
		// Server info must be set. If it is null, properties() throws a NullPointerException,
		// which is not caught here.
		MailServerInfo serverInfo=getServerInfo();
		logServerInfo("[SimpleMailSender]", serverInfo);
		logMailInfo("[SimpleMailSender]", mailInfo);
		// 判断是否需要身份认证
		MyAuthenticator authenticator = null;

		try {
			Properties pro = serverInfo.properties();
			// 如果需要身份认证，则创建一个密码验证器
			if (serverInfo.isValidate()) {
				// The authenticator is created only when validate is set. With null, the session
				// sends without logging in.
				authenticator = new MyAuthenticator(serverInfo.getUserName(),
				        serverInfo.getPassword());
			}
			// 根据邮件会话属性和密码验证器构造一个发送邮件的session
			Session sendMailSession = Session.getInstance(pro,
			        authenticator);
			// 根据session创建一个邮件消息
			Message mailMessage = new MimeMessage(sendMailSession);
			// 创建邮件发送者地址
			Address from = new InternetAddress(mailInfo.getFromAddress());
			// 设置邮件消息的发送者
			mailMessage.setFrom(from);
			
			// 解析邮件收件人地址
			Address[] tos=MailInfo.getAddressList(mailInfo.getToAddresses());
			// 解析邮件抄送人地址
			Address[] ccs=MailInfo.getAddressList(mailInfo.getCcAddresses());
			// 解析邮件密送人地址
			Address[] bccs=MailInfo.getAddressList(mailInfo.getBccAddresses());
			
			// Empty lists are skipped, so a header with no addresses is never set.
			if(tos.length>0)
				mailMessage.setRecipients(Message.RecipientType.TO, tos);
			if(ccs.length>0)
				mailMessage.setRecipients(Message.RecipientType.CC, ccs);
			if(bccs.length>0)
				mailMessage.setRecipients(Message.RecipientType.BCC, bccs);

			// Set the e-mail subject
			mailMessage.setSubject(mailInfo.getSubject());

			// Set the Date
			mailMessage.setSentDate(new Date());
			// 设置邮件消息的主要内容
			String mailContent = mailInfo.getContent();
			// The body is sent as plain text. Only the HTML variant declares a charset.
			mailMessage.setText(mailContent);
			// 发送邮件
			Transport.send(mailMessage);

		} catch (MessagingException e) {
			// Logged and rethrown, so the caller still sees the failure.
			SysLogger.error("[SimpleMailSender][Error] Send mail error: "+e.getMessage(), e);
			throw e;
		}
	}
    

	public void sendHtmlMail(MailInfo mailInfo)
	throws MessagingException 
	{
		SysLogger.info("[SimpleMailSender] sendHtmlMail()");
		
		MailServerInfo serverInfo=getServerInfo();
		logServerInfo("[SimpleMailSender]", serverInfo);
		logMailInfo("[SimpleMailSender]", mailInfo);
		
		// 判断是否需要身份认证
		MyAuthenticator authenticator = null;
		try {
			Properties pro = serverInfo.properties();
			// 如果需要身份认证，则创建一个密码验证器
			if (serverInfo.isValidate()) {
				authenticator = new MyAuthenticator(serverInfo.getUserName(),
				        serverInfo.getPassword());
			}
			// 根据邮件会话属性和密码验证器构造一个发送邮件的session
			Session sendMailSession = Session.getInstance(pro,
			        authenticator);
			// 根据session创建一个邮件消息
			Message mailMessage = new MimeMessage(sendMailSession);
			// Create the e-mail
			// 创建邮件发送者地址
			Address from = new InternetAddress(mailInfo.getFromAddress());
			// 设置邮件消息的发送者
			mailMessage.setFrom(from);
			
			// 解析邮件收件人地址
			Address[] tos=MailInfo.getAddressList(mailInfo.getToAddresses());
			// 解析邮件抄送人地址
			Address[] ccs=MailInfo.getAddressList(mailInfo.getCcAddresses());
			// 解析邮件密送人地址
			Address[] bccs=MailInfo.getAddressList(mailInfo.getBccAddresses());

			if(tos.length>0)
				mailMessage.setRecipients(Message.RecipientType.TO, tos);
			if(ccs.length>0)
				mailMessage.setRecipients(Message.RecipientType.CC, ccs);
			if(bccs.length>0)
				mailMessage.setRecipients(Message.RecipientType.BCC, bccs);
			
			// Set the e-mail subject
			mailMessage.setSubject(mailInfo.getSubject());

			// Set the Date
			mailMessage.setSentDate(new Date());
			// Set up the alternative parts to be included in the mail message
			Multipart mainPart = new MimeMultipart();

			// Create a "html version" of the message
			BodyPart html = new MimeBodyPart();
			// The content is sent as a single text/html part declared as UTF-8 inside a multipart
			// body.
			html.setContent(mailInfo.getContent(), "text/html; charset=utf-8");
			mainPart.addBodyPart(html);

			// Associate the alternative parts with the mail message
			mailMessage.setContent(mainPart);

			// Finally, send the mail!! :->
			Transport.send(mailMessage);

		} catch (MessagingException e) {
			SysLogger.error("[SimpleMailSender][Error] Send mail error: "+e.getMessage(), e);
			throw e;
		}
	}
	/**
	 * Writes the prefix followed by the object's string form to the system log.
	 */
	protected void logServerInfo(String prefix,MailServerInfo serverInfo){
		SysLogger.info(String.format("%s serverInfo: %s", prefix,serverInfo));
    }
	protected void logMailInfo(String prefix,MailInfo mailInfo){
		SysLogger.info(String.format("%s mailInfo: %s", prefix,mailInfo));
    }
}
