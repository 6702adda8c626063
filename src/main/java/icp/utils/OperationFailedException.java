/*
 * Checked exception with just a message; callers must declare or catch it.
 */
package icp.utils;

/**
 * 操作执行失败
 */
public class OperationFailedException extends Exception {
	private static final long serialVersionUID = 1L;

	public OperationFailedException(String msg) {
		super(msg);
	}
}
