/*
 * Wraps one HttpURLConnection at a time. open() must run before httpPost or httpGet, because both
 * use conn. Each request method ends in readResponse, which keeps the status as a string and the
 * body decoded with charset for the two getters. The same charset also encodes the POST body.
 */
package com.icpay.payment.common.utils;

import icp.utils.SysLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * One HTTP(S) request per open(): open, then httpGet or httpPost, then read the response.
 */
public class HttpClient {
	private String url;
	private String charset = "UTF-8";
	private boolean logEnabled = false;
	private HttpURLConnection conn;
	private String resCode;
	private String resBody;

	public HttpClient(String url) {
		this.url = url;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setLogEnabled(boolean logEnabled) {
		this.logEnabled = logEnabled;
	}

	public void open() throws IOException {
		conn = (HttpURLConnection) new URL(url).openConnection();
	}

	/**
	 * Header keys may be written as "Content-Type: "; the colon and spaces are dropped.
	 */
	public void httpPost(String body, Map<String, String> heads) throws IOException {
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		if (heads != null) {
			for (Map.Entry<String, String> h : heads.entrySet()) {
				conn.setRequestProperty(h.getKey().replace(":", "").trim(), h.getValue());
			}
		}
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes(charset));
		out.close();
		readResponse();
	}

	/**
	 * The query is appended only when the URL does not already carry it.
	 */
	public void httpGet(String query) throws IOException {
		// A connection's URL cannot change, so a new query is added to url with "?" or "&" and the
		// connection is opened again. For example, a URL ending in "/p" becomes "/p?a=1", and one
		// ending in "?x=2" becomes "?x=2&a=1".
		if (query != null && query.length() > 0 && !query.equals(conn.getURL().getQuery())) {
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
			open();
		}
		conn.setRequestMethod("GET");
		readResponse();
	}

	private void readResponse() throws IOException {
		int code = conn.getResponseCode();
		resCode = String.valueOf(code);
		// A status of 400 or more is read from the error stream. That stream can be null, so the
		// null check leaves an empty body.
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			in.close();
		}
		// When there is no stream, the body is the empty string, not null.
		resBody = new String(bos.toByteArray(), charset);
		if (logEnabled) {
			SysLogger.debug(String.format("[HttpClient] %s %s -> %s %s", conn.getRequestMethod(), url, resCode, resBody));
		}
	}

	public String getResBody() {
		return resBody;
	}

	public String getResCode() {
		return resCode;
	}
}
