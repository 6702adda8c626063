/*
 * Holds the fields of one mail to send, with To, Cc and Bcc each kept as one comma-separated
 * string; getAddressList turns such a string into javax.mail addresses for the sender.
 */
package icp.net.mail;

import javax.mail.Address;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * 待发送邮件的信息, 多个地址以逗号分隔
 */
public class MailInfo {
	private String fromAddress;
	private String toAddresses;
	private String ccAddresses;
	private String bccAddresses;
	private String subject;
	private String content;

	/**
	 * 解析地址列表, 没有地址时返回空数组
	 */
	public static Address[] getAddressList(String addresses) throws AddressException {
		// An unset list, such as a missing Cc, yields no addresses instead of an error.
		if (addresses == null) {
			return new Address[0];
		}
		// InternetAddress.parse splits on commas and throws AddressException for a malformed
		// entry.
		return InternetAddress.parse(addresses);
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getToAddresses() {
		return toAddresses;
	}

	public void setToAddresses(String toAddresses) {
		this.toAddresses = toAddresses;
	}

	public String getCcAddresses() {
		return ccAddresses;
	}

	public void setCcAddresses(String ccAddresses) {
		this.ccAddresses = ccAddresses;
	}

	public String getBccAddresses() {
		return bccAddresses;
	}

	public void setBccAddresses(String bccAddresses) {
		this.bccAddresses = bccAddresses;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
