/*
 * Collects stream log text in a buffer and writes it to SysLogger as one entry, at DEBUG or INFO
 * level. output only appends to the buffer. outputLn appends, writes the buffer and then empties
 * it. So one logData call, with its title, raw hex and formatted hex dump, comes out as a single
 * log entry.
 */
package co.evvibex.msg.utils;

import icp.net.StreamLogger;
import icp.utils.HexUtils;
import icp.utils.SysLogger;

import java.io.IOException;

public class SysStreamLogger extends StreamLogger {

	protected void logData(String title, byte[] data) {
	    
	    try {
	        if (title != null) output(title+"\n");
	      output("<Raw Data>\n");
	        output( HexUtils.byteArrayToHex(data, false));
	        output("\n");
	      output("<Pretty Print>\n");
	        outputLn( HexUtils.prettyPrintHex(data));
	    } catch (IOException e) {
	      System.err.println("Stream data logging error!");
	      e.printStackTrace();
	    }
	  }

  public enum Level {
		DEBUG,INFO
	}
	/**
	 * The constructors always overwrite this initial value.
	 */
	private Level level = Level.DEBUG;
  /** 
   *Outputs the logs through SysLogger with level DEBUG.
   */
  public SysStreamLogger() {
    this(Level.DEBUG);
  }

  public SysStreamLogger(Level level) {
    super();
    this.level = level;
  }
  
  StringBuilder  sbbuffer = new StringBuilder();

  protected void outputToLogger()  throws IOException {
  	// Any level other than INFO, null included, is written at debug.
  	if (level == Level.INFO) {
  		SysLogger.info(sbbuffer.toString());
  	} else {
  		SysLogger.debug(sbbuffer.toString());
  	}
    // A fresh buffer after each write stops text that was already logged from appearing again in
    // the next entry.
    sbbuffer = new StringBuilder();
  }

  protected void output(String s)  throws IOException {
    sbbuffer.append( s );
  }

  protected void outputLn(String s)  throws IOException {
    sbbuffer.append( s );
    outputToLogger();
  }

}
