/*
 * Checked exception holding only a message, so callers must declare or catch it.
 */
package icp.utils;

/**
 * 当前状态下不允许的操作
 */
public class InvalidOperationException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidOperationException(String msg) {
		super(msg);
	}
}
