package icp.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * 扩展log4J的日志实现电子银行功能模块的日志功能。
 * 
 * @deprecated
 * 
 */
@Deprecated
public class SysLogger {
	private static Logger logger = null;

	/**
	 * The logger is created on first use when initLogger() has not been called.
	 */
	private static Logger getLogger() {
		if (logger == null) {
			logger = Logger.getLogger(SysLogger.class);
		}
		return logger;
	}

	/**
	 * 初始化Logger
	 * 
	 * @param logPath
	 */
	public static void initLogger(String logPath) {
		// This configures log4j from the properties file at logPath, then rebinds the logger.
		PropertyConfigurator.configure(logPath);
		logger = Logger.getLogger(SysLogger.class);
	}

	/**
	 * 
	 * Log for debug.
	 * 
	 * @param msg
	 *            information!
	 */
	public static void debug(String msg) {
		getLogger().debug(msg);
	}

	/**
	 * 
	 * Log for info.
	 * 
	 * @param msg
	 *            information!
	 */
	public static void info(String msg) {
		getLogger().info(msg);
	}

	/**
	 * 
	 * Log for warning.
	 * 
	 * @param msg
	 *            information!
	 * @param er
	 *            exception!
	 */
	public static void warn(String msg, Exception er) {
		getLogger().warn(msg, er);
	}

	/**
	 * 
	 * log for error.
	 * 
	 * @param msg
	 *            information!
	 * @param er
	 *            exception!
	 */
	public static void error(String msg, Exception er) {
		getLogger().error(msg, er);
	}

	/**
	 * 
	 * log for error.
	 * 
	 * @param msg
	 *            information!
	 */
	public static void error(String msg) {
		getLogger().error(msg);
	}

	public static void logStackTrace(Object obj, Throwable er) {
		// The stack trace is rendered into a buffer so that message and trace go out as one error
		// entry. er must not be null.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		er.printStackTrace(ps);
		// With a null obj only the exception message is used. Otherwise the object's class name
		// and toString() are appended.
		String sObj = (obj == null) ? er.getMessage() : String.format(
				"%s ; Error on %s ('%s').", er.getMessage(),
				obj.getClass().getName(), obj);
		String msg = String.format("%s\n%s", sObj, new String(
				baos.toByteArray()));
		error(msg);
	}

	public static void warn(ICodeMsg cmsg, Exception er) {
		getLogger().warn(
				String.format("[Code:%s] %s", cmsg.getCode(), cmsg
						.getMessage()), er);
	}

	public static void error(ICodeMsg cmsg, Exception er) {
		getLogger().error(
				String.format("[Code:%s] %s", cmsg.getCode(), cmsg
						.getMessage()), er);
	}
}
