/*
 * Consumes a string from the front one fixed-length piece at a time: take moves the first len
 * characters into token and keeps the rest as current.
 */
package icp.utils;

/**
 * @deprecated
 * 
 *
 */
@Deprecated
public class StringToken {
	private String current = null;
	private String token = null;

	public StringToken(String current) {
		this.current = current;
	}

	public StringToken(StringToken current) {
		this.current = current.getCurrent();
		this.token = current.getToken();
	}

	public String getCurrent() {
		return current;
	}

	public void setCurrent(String current) {
		this.current = current;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public StringToken take(int len) {
		// Once Utils.isEmpty reports the remainder empty, both fields become empty strings.
		if (Utils.isEmpty(current)) {
			token = "";
			current = "";
			return this;
		}
		token = current.substring(0, len);
		current = current.substring(len, current.length());
		return this;
	}

}
