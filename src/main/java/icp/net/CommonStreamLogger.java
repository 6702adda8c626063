/*
 * Collects stream-log text in a buffer and writes it as one Commons Logging record each time a
 * line is ended, at the configured level. output only appends, while outputLn appends and then
 * flushes. A title and its hex dump from StreamLogger therefore land in one record.
 */
package icp.net;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommonStreamLogger
extends StreamLogger
implements IStreamLogger{
	public enum Level{
		TRACE,DEBUG,INFO
	}
	private Log log=null;
	private Level level=Level.DEBUG;
	public CommonStreamLogger() {
		// Without arguments, records go under the StreamLogger category at DEBUG.
		this(StreamLogger.class,Level.DEBUG);
	}
	public CommonStreamLogger(Level level) {
		this(StreamLogger.class,level);
	}
	public CommonStreamLogger(Class logClass) {
		this(logClass,Level.DEBUG);
	}
	public CommonStreamLogger(Class logClass,Level level) {
		log=LogFactory.getLog(logClass);
		this.level=level;
	}
	StringBuilder sbbuffer=new StringBuilder();
	/**
	 * Any level other than INFO or TRACE, including null, logs at DEBUG. The buffer is then
	 * replaced, so the next entry starts empty.
	 */
	protected void outputToLogger() throws IOException{
		if(level==Level.INFO){
			log.info(sbbuffer.toString());
		}else if(level==Level.TRACE){
			log.trace(sbbuffer.toString());
		}else{
			log.debug(sbbuffer.toString());
		}
		sbbuffer=new StringBuilder();
	}
	@Override
	protected void output(String s) throws IOException {
		sbbuffer.append(s);
	}
	@Override
	protected void outputLn(String s) throws IOException {
		sbbuffer.append(s);
		outputToLogger();
	}
}
