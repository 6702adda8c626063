/*
 * Writes StreamLogger output straight to standard output, with no buffering of its own.
 */
package icp.net;

import java.io.IOException;

public class ConsoleStreamLogger
extends StreamLogger{
	@Override
	protected void output(String s)throws IOException {
		System.out.print(s);
	}
	@Override
	protected void outputLn(String s)throws IOException {
		System.out.println(s);
	}
}
