/*
 * Writes go to the wrapped stream first, then to an in-memory log that getLoggedData copies out; a
 * write that throws adds nothing to the log.
 */
package icp.net;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps a copy of every byte written through it.
 */
public class OutputStreamLogFilter
extends FilterOutputStream{
	private ByteArrayOutputStream logged=new ByteArrayOutputStream();

	public OutputStreamLogFilter(OutputStream out) {
		super(out);
	}
	@Override
	public void write(int b) throws IOException {
		out.write(b);
		logged.write(b);
	}
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Calls out directly; super's array write would route through write(int) and log every
		// byte twice.
		out.write(b, off, len);
		logged.write(b, off, len);
	}
	public byte[] getLoggedData(){
		return logged.toByteArray();
	}
}
