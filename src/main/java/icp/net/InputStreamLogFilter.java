/*
 * Passes reads through to the wrapped stream and keeps, in memory, each byte a read call actually
 * returned; getLoggedData copies out all of them so far.
 */
package icp.net;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps a copy of every byte read through it.
 */
public class InputStreamLogFilter
extends FilterInputStream{
	private ByteArrayOutputStream logged=new ByteArrayOutputStream();

	public InputStreamLogFilter(InputStream in) {
		super(in);
	}
	@Override
	public int read() throws IOException {
		int b=super.read();
		if(b>=0)
			logged.write(b);
		return b;
	}
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n=super.read(b, off, len);
		// n is -1 at end of stream, and nothing is copied then.
		if(n>0)
			logged.write(b, off, n);
		return n;
	}
	public byte[] getLoggedData(){
		return logged.toByteArray();
	}
}
