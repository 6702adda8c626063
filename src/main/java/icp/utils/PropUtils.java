/*
 * Reads .properties resources from the class path as UTF-8 and caches each loaded file by resource
 * name in a static map. Lookups return values that are trimmed, passed through
 * Utils.removeQuotation, and expanded for {$Name} references to keys of the same file. File-name
 * lookups go through getProperties. Properties lookups go through getProperty(Properties, String),
 * which calls procInlineVar, which calls back into getProperty for each reference. printConfig
 * lists every key with its expanded value for display.
 */
package icp.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 配置项读取
 */
@Deprecated
public class PropUtils {
	
	/** Cache of properties file. */
	private static Map<String, Properties> propsCache = new HashMap<String, Properties>();
	
	/**
	 * 读设定档
	 * @param propFileName 类路径资源名
	 * @return
	 * @throws IOException
	 */
	public static Properties getProperties( String propFileName ) throws IOException {
		Properties ps = propsCache.get( propFileName );
		// Only a successful load is cached. loadResProperties throws on a missing resource, so a
		// missing file is searched for again on every call.
		if (ps == null) {
			ps = loadResProperties( propFileName );
			if (ps != null) {
				propsCache.put(propFileName, ps);
			}
		}
		return ps;
	}
	
	/**
	 * 统一读档的方式
	 * @param propFileName
	 * @return
	 * @throws IOException
	 */
	static public Properties loadResProperties( String propFileName ) throws IOException {
		Properties prop = new Properties();

		InputStream stream = null;
		InputStreamReader reader = null;

		try {
			// The resource is resolved through Utils' class loader, relative to the class-path
			// root.
			stream = Utils.class.getClassLoader().getResourceAsStream( propFileName );

			if (stream == null) {
				throw new IOException("无法读取设定档: " + propFileName);
			}
			// A UTF-8 reader is used instead of Properties.load(InputStream), which assumes
			// ISO-8859-1, so the file can hold non-Latin text directly.
			reader = new InputStreamReader(stream, CHAR_ENCODING);
			prop.load(reader);
			return prop;
		}
		finally {
			// Each close is guarded so a close failure is only printed and never replaces the
			// loaded result or the original exception.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}//~ loadResProperties

	/**
	 * 取得1项设定值
	 * @param props 设定档对象
	 * @param propKey 项目名称
	 * @return 对应的设定值
	 */
	public static String getProperty( Properties props, String propKey ) {
		String r = Utils.toString( props.getProperty(propKey) ).trim();
		// A missing or blank value returns "" before quote removal and variable expansion.
		if("".equals(r)) {
			return "";
		}
		r = Utils.removeQuotation(r);
		return procInlineVar(props, r);
	} 

	/**
	 * 取得1项设定值
	 * @param propFileName 档名(类路径资源, 类似getResourceAsStream)
	 * @param propKey 项目名称
	 * @return 对应的设定值
	 */
	public static String getProperty( String propFileName, String propKey ) {
		try {
			Properties ps = getProperties( propFileName );
			return getProperty( ps, propKey );
		} catch (IOException e) {
			// A missing or unreadable file is logged and reported as an empty value instead of an
			// exception.
			SysLogger.error (e.getMessage(), e );
			return "";
		}
	} 

	/**
	 * 取得1项设定值, 含默认值
	 * @param propFileName 档名(类路径资源)
	 * @param propKey 项目名称
	 * @param defaultValue 当项目不存在时回传的默认值
	 * @return 对应的设定值
	 */
	public static String getProperty( String propFileName, String propKey, String defaultValue ) {
		String r = getProperty( propFileName, propKey );
		// Any empty result gets defaultValue, including a key that is present but blank or whose
		// references resolve to nothing.
		return Utils.isEmpty(r) ? defaultValue : r;
	}

	/**
	 * 取得1项设定值, 含默认值
	 * @param props 设定档对象
	 * @param propKey 项目名称
	 * @param defaultValue 当项目不存在时回传的默认值
	 * @return 对应的设定值
	 */
	public static String getProperty(Properties props, String propKey,
			String defaultValue) {
		String r = getProperty(props, propKey);
		return Utils.isEmpty(r) ? defaultValue : r;
	}


	/**
	 * 内嵌变量格式: {$VarName}
	 */
	final protected static Pattern pattern_varinline = Pattern.compile("\\{\\$([\\w_\\-]+)\\}");
	/**
	 * Replaces each {$Name} (word characters or "-") with the fully resolved value of key Name;
	 * nested references resolve through getProperty. With a=x and b={$a}/y, b reads "x/y".
	 */
	protected static String procInlineVar(Properties props, String propValue){
		Pattern p = pattern_varinline;
		Matcher m = p.matcher(Utils.toString(propValue));
		StringBuffer sb = new StringBuffer();
		while(m.find()){
			String varName = m.group(1);//name inside {$xxx}
			String varValue= Utils.toString( PropUtils.getProperty(props, varName) );
			
			// quoteReplacement keeps "$" and "\" in the value literal instead of treating them as
			// group references.
			m.appendReplacement(sb, Matcher.quoteReplacement(varValue));
		}
		m.appendTail(sb);

		// A null input returns null rather than the empty text that was matched.
		if (propValue == null) {
			return propValue;
		}
		return sb.toString();
	}
	
	//-----------------------------------------------------------------------------
	// 显示
	//-----------------------------------------------------------------------------
	/**
	 * 设定档全部内容取出成字串用于显示
	 * @param propFileName
	 * @return
	 */
	public static String printConfig( String propFileName, String newLineStr, String tabStr ) {
		StringBuffer buf = new StringBuffer();

		List list = new ArrayList();
		buf.append( "[Properties] "+propFileName +":" +newLineStr );
		
		try {
			Properties props = PropUtils.getProperties( propFileName );
			if (props == null) {
				throw new IOException("无此设定档: "+ propFileName );
			}

			for (Enumeration em = props.propertyNames(); em.hasMoreElements(); ) {
				String key = em.nextElement().toString();
				list.add( key  );
			}
			// Keys are sorted so the listing order doesn't depend on hash order.
			Collections.sort(list);
			for ( Object oKey : list ) {
				String key = oKey+"";
				String val = PropUtils.getProperty(props, key);
				buf.append( tabStr + key+ "= '"+ val  + "'" + newLineStr );
			}
			
		} catch (Exception e) {
			// Failures are written into the returned text, together with the stack trace, instead
			// of being thrown.
			buf.append("[Error] " + e.getMessage() + newLineStr );
			StackTraceElement[] trace = e.getStackTrace();

			for (int i = 0; i < trace.length; i++){
				buf.append(tabStr +"at " + trace[i] +newLineStr);
			}
		}
		
		return  buf.toString();
	}
	/**
	 * 
	 * @param propFileName
	 * @return
	 */
	public static String printConfig( String propFileName ) {
		return printConfig( propFileName, "\r\n", "\t" );
	}

	/**
	 * loadResProperties reads this on each load, so a change affects files loaded later; files
	 * already cached are not reread.
	 */
	public static String CHAR_ENCODING = "UTF-8";
}//~PropUtils
