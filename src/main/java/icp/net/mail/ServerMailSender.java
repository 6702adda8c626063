package icp.net.mail;

import icp.utils.PropUtils;
import icp.utils.SysLogger;

import java.io.IOException;
import java.util.Properties;

import javax.mail.MessagingException;

/**
 * Mail Sender<br/>
 * Get mail server info from properties file.
 */
@Deprecated
public class ServerMailSender
extends SimpleMailSender
implements IMailSender 
{
	private MailServerInfo serverInfo=null;
	/** The file given to the constructor; null to load PROPERTY_FILE_NAME. */
	private String propFileName=null;

	/**
	 * Public and non-final: the send methods of a sender built without a file name load from
	 * whatever this holds at call time.
	 */
	public static String PROPERTY_FILE_NAME				= "mail-sender.properties";

	/**
	 * Load errors are only printed. Server info then stays unset, and each send retries the load
	 * of the same file.
	 */
	public ServerMailSender() {
		try {
			initProperties(PROPERTY_FILE_NAME);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public ServerMailSender(String propFileName) {
		this.propFileName=propFileName;
		try {
			initProperties(propFileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Get mail service info from properties.
	 * @param propFileName - properties file name. 
	 * @throws IOException 
	 */
	protected void initProperties(String propFileName) throws IOException {
		// Runs once: after server info has been set, later calls return without reading any file.
		if(super.getServerInfo()!=null)	
			return;
		
		MailServerInfo si=new MailServerInfo();
		SysLogger.info("[ServerMailSender] Init ServerMailSender from properties: "+propFileName);
		try {
			Properties props=PropUtils.getProperties(propFileName);
			// Any key missing from the file falls back to the default given here, e.g. port "25"
			// and validate false.
			si.setMailServerHost(PropUtils.getProperty(props, "mail.sender.host", "localhost"));
			si.setMailServerPort(PropUtils.getProperty(props, "mail.sender.port", "25"));
			
			si.setUserName(PropUtils.getProperty(props, "mail.sender.username", "username"));
			si.setPassword(PropUtils.getProperty(props, "mail.sender.password", "password"));

			si.setValidate(Boolean.parseBoolean(PropUtils.getProperty(props, "mail.sender.validate", "false")));
			
			super.setServerInfo(si);
			
		} catch (IOException e) {
			e.printStackTrace();
			SysLogger.error("[ServerMailSender] Init ServerMailSender error.", e);
			// Rethrown after logging, so send methods wrap it in a MessagingException.
			throw e;
		}
	}

	public void sendTextMail(MailInfo mailInfo)
	throws MessagingException 
	{
		SysLogger.info("[ServerMailSender] sendTextMail()");
		try {
			// Loads the sender's file only if no server info exists yet: the one given to the
			// constructor, else this default.
			initProperties(propFileName!=null?propFileName:PROPERTY_FILE_NAME);
		} catch (IOException e) {
			throw new MessagingException("Init ServerMailSender error.",e);
		}
		super.sendTextMail(mailInfo);
	}
	
	public void sendHtmlMail(MailInfo mailInfo)
	throws MessagingException 
	{
		SysLogger.info("[ServerMailSender] sendHtmlMail()");
		try {
			initProperties(propFileName!=null?propFileName:PROPERTY_FILE_NAME);
		} catch (IOException e) {
			throw new MessagingException("Init ServerMailSender error.",e);
		}
		super.sendHtmlMail(mailInfo);
	}
}
