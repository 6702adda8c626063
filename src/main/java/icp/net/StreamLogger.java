/*
 * Turns request, response and other byte arrays into a titled hex dump, passed to two subclass
 * hooks. output receives the title and outputLn the dump, which ends the entry.
 */
package icp.net;

import icp.utils.HexUtils;

import java.io.IOException;

public abstract class StreamLogger
implements IStreamLogger
{
	
	protected abstract void output(String s) throws IOException;

	protected abstract void outputLn(String s)throws IOException;
	
	public void logRequest(byte[] data){
		logData("[Resuest>>]",data);
	}
	public void logResponse(byte[] data){
		logData("[Response<<]",data);
	}
	public void logData(byte[] data){
		logData("[Data]",data);
	}
	/**
	 * A null title skips the title line. IO failures in the hooks are printed to standard error
	 * and swallowed, so logging never breaks the caller.
	 */
	protected void logData(String title,byte[] data){
		try {
			if(title!=null)
				output(title+"\n");
			outputLn(HexUtils.prettyPrintHex(data));
		} catch (IOException e) {
			System.err.println("Stream data logging error!");
			e.printStackTrace();
		}
	}
}
