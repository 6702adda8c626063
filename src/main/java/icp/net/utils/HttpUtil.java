/*
 * Helps servlets redirect or forward a request and build URL query strings. A POST redirect writes
 * an HTML page holding a hidden-input form that a script submits on load. A GET redirect merges
 * the URL-encoded parameters into the URL's query and calls sendRedirect. forward copies a map
 * into request attributes and then dispatches the request. Where a charset argument is empty, the
 * code falls back to the static DEFAULT_ENCODING, so changing that field changes later calls from
 * every caller.
 */
package icp.net.utils;

import icp.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

@Deprecated
public class HttpUtil {

	/**
	 * Not final, so assigning it changes the fallback charset for all later calls in the JVM.
	 */
	public static String DEFAULT_ENCODING = "UTF-8";
	public static final String URL = "url";

	private static final Logger log = Logger.getLogger(HttpUtil.class);

	public HttpUtil() {
		super();
	}

	/**
	 * Posts into the current window (_self) using DEFAULT_ENCODING.
	 */
	public static void sendPostRedirect(String url, Map paramMap, HttpServletResponse response) throws IOException {
		sendPostRedirect(url, "_self", DEFAULT_ENCODING, paramMap, response);
	}

	/**
	 * An empty charset or target falls back to DEFAULT_ENCODING or _self, the same defaults
	 * toAutoPostHtml applies.
	 */
	public static void sendPostRedirect(String url, String target, String charset, Map paramMap,
			HttpServletResponse response) throws IOException {
		if (url == null || "".equals(url)) {
			throw new IOException("Invalid redirect url.");
		}
		if (Utils.isEmpty(charset)) {
			charset = DEFAULT_ENCODING;
		}
		if (Utils.isEmpty(target)) {
			target = "_self";
		}
		String html = toAutoPostHtml(url, target, paramMap, charset);
		log.debug("Redirect with POST:\r\n" + html);
		// The content type must be set before getWriter is called, or the writer does not use this
		// charset; it matches the charset in the page's meta tag.
		response.setContentType("text/html; charset=" + charset);
		response.getWriter().write(html);
	}

	public static void sendGetRedirect(String url, String charset, Map paramMap, HttpServletResponse response)
			throws IOException {
		if (url == null || "".equals(url)) {
			throw new IOException("Invalid redirect url.");
		}
		// Parameters already in url are kept, and the new ones are appended after them.
		String location = mergerUrl(url, paramMap, charset);
		log.debug("Redirect with GET:\r\n" + location);
		response.sendRedirect(location);
	}

	public static void forward(String path, Map attrMap, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		if (path == null) {
			throw new IOException("can't find forward path.");
		}
		
		StringBuffer buf = new StringBuffer("Forward:URL=[");
		buf.append(path).append("];");
		// attrMap must not be null; each key is turned into a string, so a null key becomes the
		// attribute name "null".
		for(Object key : attrMap.keySet()){
			Object value = attrMap.get(key);
			request.setAttribute(""+key, value);
			buf.append(key).append("=[").append(value).append("];");
		}
		log.debug(buf.toString());
		
		RequestDispatcher rd = request.getRequestDispatcher(path);
		// The container returns null when it cannot make a dispatcher for the path; that case
		// becomes a ServletException.
		if (rd != null) {
			rd.forward(request, response);
		} else {
			throw new ServletException("Can not find [" + path + "];RequestDispatcher is null!");
		}
	}


	/**
	 * Escaping keeps quotes and ampersands in a name or value from breaking out of the attribute;
	 * toAutoPostHtml passes stringVal results, so nulls arrive here as "".
	 */
	public static String toHiddenTag(String name, String value) {
		return "<input type=\"hidden\" name=\"" + StringEscapeUtils.escapeHtml(name) + "\" value=\""
				+ StringEscapeUtils.escapeHtml(value) + "\" />";
	}

	public static String toAutoPostHtml(String url, String target, Map paramMap, String charset) {
		if (Utils.isEmpty(charset)) {
			charset = DEFAULT_ENCODING;
		}
		if (Utils.isEmpty(target)) {
			target = "_self";
		}
		StringBuffer html = new StringBuffer();
		html.append("<html>");
		html.append("<head>");
		html.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=").append(charset).append("\"/>");
		html.append("<title> </title>");
		html.append("</head>");
		html.append("<body>");

		html.append("<form name=\"AutoForm\"");
		if (target != null) {
			html.append(" target=\"").append(target).append("\"");
		}
		html.append(" action=\"").append(url).append("\" method=\"post\">");

		// One hidden input per map entry, in the map's iteration order; null keys or values render
		// as empty strings.
		for (Object key : paramMap.keySet()) {
			html.append(toHiddenTag(stringVal(key), stringVal(paramMap.get(key))));
		}

		html.append("</form>");

		// The script finds the form by the name AutoForm set above, so the two names must stay in
		// step.
		html.append("<script type=\"text/javascript\">");
		html.append("document.AutoForm.submit();");
		html.append("</script>");

		html.append("</body></html>");

		return html.toString();
	}

	protected static String stringVal(Object obj) {
		if (obj == null) {
			return "";
		}
		return obj.toString();
	}

	public static String mergerUrl(String url, Map paramMap, String charset) {
		if (Utils.isEmpty(charset)) {
			charset = DEFAULT_ENCODING;
		}
		String queryStr = getEncodedQueryStr(paramMap, charset);
		return mergerUrl(url, queryStr);
	}

	public static String mergerUrl(String url, String queryStr) {
		// Example: url "a?x=1&&?y=2 " with queryStr "z=3" splits into a, "x=1&&" and "y=2 ",
		// builds "x=1&&&y=2&z=3", and after re-splitting returns "a?x=1&y=2&z=3".
		String[] ss = url.split("\\?");

		StringBuilder uri = new StringBuilder();
		StringBuilder querys = new StringBuilder();

		// A url made only of question marks splits into an empty array, which is why the length is
		// checked.
		if (ss.length > 0) {
			uri.append(StringUtils.trim(ss[0]));
		}

		for (int i = 1; i < ss.length; i++) {
			if(appendIfNotEmpty(ss[i], querys)){
				querys.append("&");
			}
		}
		
		// No separator is added here because the loop above leaves a trailing "&" after the last
		// non-empty segment; a null or blank queryStr adds nothing.
		appendIfNotEmpty(queryStr, querys);
		if (querys.length() > 0) {
			
			// Re-splitting on "&" and skipping blank tokens collapses doubled ampersands,
			// including those between old and new parameters.
			String[] tokens = querys.toString().split("\\&");
			querys = new StringBuilder();
			
			for(int i = 0; i < tokens.length; i++) {
				if (appendIfNotEmpty(tokens[i], querys)){
					querys.append("&");
				}
			}
		}
		
		// The rebuild loop leaves one trailing "&", which is removed before "?" is added.
		if(querys.length() > 0 && '&' == querys.charAt(querys.length() - 1) ) {
			querys.deleteCharAt(querys.length() - 1);
		}
		
		if (querys.length() > 0) {
			uri.append("?").append(querys);
		}
		return uri.toString();
	}
	
	/**
	 * List form of appendIfNotEmpty: adds the trimmed text and reports whether anything was added.
	 */
	protected static boolean addIfNotEmpty(String t, List<String> list){
		if (t == null){
			return false;
		}
		String tt = StringUtils.trim(t);
		if (Utils.isEmpty(tt)) {
			return false;
		}
		list.add(tt);
		return true;
	}
	
	/**
	 * The return value tells mergerUrl whether to add a "&" separator after the text.
	 */
	protected static boolean appendIfNotEmpty(String t, StringBuilder buf){
		if (t == null){
			return false;
		}
		String tt = StringUtils.trim(t);
		if (Utils.isEmpty(tt)) {
			return false;
		}
		buf.append(tt);
		return true;
	}

	/**
	 * Only values are URL-encoded, and keys go in as they are. A null value gives "key=". For
	 * example {a: "x y"} in UTF-8 gives "a=x+y". If the charset name is unsupported, the raw value
	 * is used.
	 */
	public static String getEncodedQueryStr(Map params, String charset) {
		if (params == null) {
			return "";
		}
		if (Utils.isEmpty(charset)) {
			charset = HttpUtil.DEFAULT_ENCODING;
		}

		StringBuilder sb = new StringBuilder();
		for (Object k : params.keySet()) {
			String val = params.get(k) == null ? null : "" + params.get(k);
			String sval = "";
			if (val != null) {
				try {
					sval = URLEncoder.encode(val, charset);
				} catch (UnsupportedEncodingException e) {
					sval = val;
				}
			}
			sb.append("" + k);
			sb.append("=");
			sb.append(sval);
			sb.append("&");
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * When sortKey is set, Arrays.sort needs mutually comparable, non-null keys, or it throws;
	 * keys b and a then come out as "a=…&b=…".
	 */
	public static String getEncodedQueryStr(Map params, boolean sortKey, String charset) {
		if (params == null) {
			return "";
		}
		if (Utils.isEmpty(charset)) {
			charset = HttpUtil.DEFAULT_ENCODING;
		}
		Object[] keys = params.keySet().toArray(new Object[0]);
		if (sortKey) {
			Arrays.sort(keys);
		}

		StringBuilder sb = new StringBuilder();
		for (Object k : keys) {
			String val = params.get(k) == null ? null : "" + params.get(k);
			String sval = "";
			if (val != null) {
				try {
					sval = URLEncoder.encode(val, charset);
				} catch (UnsupportedEncodingException e) {
					sval = val;
				}
			}
			sb.append("" + k);
			sb.append("=");
			sb.append(sval);
			sb.append("&");
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

}
