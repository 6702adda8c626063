/*
 * Carries SMTP server settings; properties() builds the javax.mail session properties from host,
 * port and the validate flag, while user name and password stay out of them and are read through
 * their getters.
 */
package icp.net.mail;

import java.util.Properties;

/**
 * 邮件服务器信息
 */
public class MailServerInfo {
	private String mailServerHost;
	private String mailServerPort;
	/**
	 * When true, properties() asks the session for SMTP login through mail.smtp.auth.
	 */
	private boolean validate;
	private String userName;
	private String password;

	public MailServerInfo() {
	}

	public MailServerInfo(String mailServerHost, String mailServerPort,
	        boolean validate, String userName, String password) {
		this.mailServerHost = mailServerHost;
		this.mailServerPort = mailServerPort;
		this.validate = validate;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * 获得邮件会话属性
	 */
	public Properties properties() {
		Properties p = new Properties();
		// Properties is a Hashtable, so a host or port that was never set makes put throw
		// NullPointerException.
		p.put("mail.smtp.host", mailServerHost);
		p.put("mail.smtp.port", mailServerPort);
		p.put("mail.smtp.auth", validate ? "true" : "false");
		return p;
	}

	public void setMailServerHost(String mailServerHost) {
		this.mailServerHost = mailServerHost;
	}

	public void setMailServerPort(String mailServerPort) {
		this.mailServerPort = mailServerPort;
	}

	public boolean isValidate() {
		return validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
