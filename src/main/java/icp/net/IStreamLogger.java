package icp.net;

/**
 * Iso8583Client calls logRequest with the bytes it sent and logResponse with the raw frame it
 * read.
 */
public interface IStreamLogger {
	/**
	 * 请求数据日志记录
	 * @param data
	 */
	void logRequest(byte[] data);
	/**
	 * 响应数据日志记录
	 * @param data
	 */
	void logResponse(byte[] data);
	/**
	 * IO数据日志记录
	 * @param data
	 */
	void logData(byte[] data);
}
