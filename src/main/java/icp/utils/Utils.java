package icp.utils;

import org.apache.commons.codec.binary.Base64;
import icp.utils.crypto.MessageAuthentication;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * 常用的一些字符串和编码工具
 *
 */
@Deprecated
public class Utils {

	/**
	 * 判断字节是否相同
	 * @param a
	 * @param b
	 * @return
	 */
	public static boolean bytesEquals(byte[] a, byte[] b){
		if ( a.length != b.length )
			return false;
		
		return bytesEquals(a, b, 0, a.length);
	}
	
	/**
	 * 从指定位置开始判断字节是否相同
	 * 如果任一字节数组值为空,则返回false
	 * @param a
	 * @param b
	 * @param offset
	 * @param len	需要比较的长度(相对于offset的)
	 * @return
	 */
	public static boolean bytesEquals(byte[] a, byte[] b, int offset, int len){
		if ( a == null )
			return false;
		if ( b == null )
			return false;
		// The same array is equal to itself even when offset or len are out of range.
		if ( a == b )
			return true;
		
		try {
			for ( int i=0 ; i<len ; i++ ){
				// offset applies to both arrays; an index past either end ends in the catch and
				// gives false.
				if ( a[i+offset] != b[i+offset] ){
					return false;
				}
			}
		}
		catch (Throwable e) {
			return false;
		}
		
		return true ;
	}
	
	private static Random GRANDOM = new SecureRandom();
	private static String GRANDOM_CHAR_SET = "0123456789abcdefghijklmnopqrstuvwxyz";
	private static String GRANDOM_CHAR_SET2 = "0123456789abcdefghijklmnopqrstuvwxyz"+"abcdefghijklmnopqrstuvwxyz".toUpperCase();
	
	/**
	 * 生成随机长整型
	 * @param min
	 * @param max
	 * @return
	 */
	public static long getRandomLong(long min, long max){
		long number = min+(long)(GRANDOM.nextDouble()*(max-min));
		// The value is kept in a shared static field, overwritten on every call from any thread.
		LastRandomLong = number;
		return number;
	}
	
	/**
	 * 生成随机整数
	 * @param min
	 * @param max
	 * @return
	 */
	public static int getRandomInt(int min, int max){
		int number = min+(int)(GRANDOM.nextDouble()*(max-min));
		LastRandomInt = number;
		return number;
	}
	public static int LastRandomInt = 0;
	public static long LastRandomLong = 0;
	
	/**
	 * 获取随机字符串
	 * @param len
	 * @return
	 */
	public static String getRandomString(int len){
		if ( len <= 0 )
			return "";
		
		StringBuffer buf = new StringBuffer();
		for ( int i=0 ; i<len ; i++ ){
			// nextDouble is below 1, so the index stays within 0..35.
			char c = GRANDOM_CHAR_SET.charAt(getRandomInt(0, GRANDOM_CHAR_SET.length()));
			buf.append(c);
		}
		return buf.toString();
	}
	
	/**
	 * 获取随机字符串2
	 * 包含大写和小写
	 * @param len
	 * @return
	 */
	public static String getRandomString2(int len){
		if ( len <= 0 )
			return "";
		
		StringBuffer buf = new StringBuffer();
		for ( int i=0 ; i<len ; i++ ){
			char c = GRANDOM_CHAR_SET2.charAt(getRandomInt(0, GRANDOM_CHAR_SET2.length()));
			buf.append(c);
		}
		return buf.toString();
	}
	
	/**
	 * 生成随机字节数组
	 * @param len
	 * @return
	 */
	public static byte[] getRandomBytes(int len){
		byte[] r = new byte[len];
		GRANDOM.nextBytes(r);
		return r;
	}
	
	/**
	 * 转换36进制
	 * @param n
	 * @return
	 */
	public static String toRadix36Str(Long n){
		return Long.toString(n, 36);
	}
	
	/**
	 * 生成唯一的串号
	 * 将基于时间的36进制串与随机字符串组合在一起
	 * 
	 * @param len
	 * @return
	 */
	public static String genUniqueSerial(int len){
		Date t = new Date();
		
		StringBuffer buf = new StringBuffer();

		// A millisecond time of 13 digits gives 8 base-36 characters, so genUniqueSerial(16) is 8
		// time characters plus 8 random ones.
		String st = toRadix36Str(new Long(t.getTime()));
		buf.append(st);
		
		// If len is not longer than the time string, no random part is added and the result is
		// longer than len.
		buf.append(getRandomString(len-st.length()));
		return buf.toString();
	}
	
	/**
	 * 生成16个随机字符串标记
	 * @return
	 */
	public static String genUniqueSerial16(){
		return genUniqueSerial(16);
	}
	
	/**
	 * 生成24个随机字符串标记
	 * @return
	 */
	public static String genUniqueSerial24(){
		return genUniqueSerial(24);
	}
	
	/**
	 * 生成32个随机字符串标记
	 * @return
	 */
	public static String genUniqueSerial32(){
		return genUniqueSerial(32);
	}
	
	/**
	 * 生成串号
	 * 将毫秒数与随机long串组合在一起,截取前len位
	 * 
	 * @param len
	 * @return
	 */
	public static String genSerialNumber(int len){
		Date dt = new Date();
		String timeStr = ""+dt.getTime();
		// The random part has 19 digits. Appended to the millisecond digits, it gives a string
		// that getStrFirst cuts to len, so a small len keeps only time digits.
		String randStr = ""+getRandomLong(1000000000000000000L,Long.MAX_VALUE);
		
		return getStrFirst(timeStr+randStr,len);
	}
	
	/**
	 * 生成强唯一串号
	 * 以HmacSHA1对scope(以及可选的时间、UUID和随机数)计算摘要,
	 * 结果经Base64编码后转换为URL安全的字符串,字符集在Utils.SAFE_CHARs中定义
	 * @param scope 产生唯一串号所使用的区间,默认是DEFAULT_UNIQUEID_SCOPE
	 * @param unique 是否加入时间和随机位,为false时相同的scope生成相同的串号
	 * @return
	 */
	public static String genUniqueId(String scope,boolean unique) throws OperationFailedException{
		MessageAuthentication m = new MessageAuthentication();
		try {
			m.init("HmacSHA1",new byte[20]);
			m.addMessageBlock(scope);
			if ( unique ){
				m.addMessageBlock(new Date().getTime());
				m.addMessageBlock(UUID.randomUUID().toString());
				m.addMessageBlock(getRandomLong(0, Long.MAX_VALUE));
			}
		}
		catch (Exception e) {
			throw new OperationFailedException("HMAC操作失败");
		}
		
		// A 20-byte HmacSHA1 result gives 28 Base64 characters ending in one '=', which becomes
		// '_'.
		return getUrlSafeString(new String(Base64.encodeBase64(m.getMacResult())));
	}
	
	private static Character[] SAFE_CHARs = new Character[]{ '-','_','#','!','@','$' };	//URL安全的特殊编码字符
	
	/**
	 * 将Base64字符串转换为URL安全的字符串
	 * 
	 * @param s
	 * @return
	 */
	public static String getUrlSafeString(String s){
		// None of the replacement characters is itself replaced, so the order of these calls does
		// not matter.
		return s.replace('/',SAFE_CHARs[0])
				.replace('=',SAFE_CHARs[1])
				.replace(':',SAFE_CHARs[2])
				.replace('+',SAFE_CHARs[3])
				.replace('%',SAFE_CHARs[4])
				.replace('&',SAFE_CHARs[5])
				;
	}
	
	public static String DEFAULT_UNIQUEID_SCOPE = "_UNIQUE_ID_";	//生成唯一ID缺省串号
	
	/**
	 * genUniqueId方法使用默认范围串号生成唯一ID
	 * @return
	 * @see #genUniqueId(String, boolean)
	 */
	public static String genUniqueId(){
		try {
			return genUniqueId(DEFAULT_UNIQUEID_SCOPE,true);
		}
		catch (OperationFailedException e) {
			// When the HMAC step fails, a 27-character time-plus-random serial is returned instead
			// of throwing.
			return genUniqueSerial(27);
		}
	}
	
	/**
	 * 判断字符串是否为空.""被认为等价于null
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str){
		if ( str == null )
			return true ;
		// A string of only whitespace counts as empty.
		if ( "".equals(str.trim()) )
			return true ;
		return false;
	}
	/**
	 * 判断对象数组是否为空
	 * @param array
	 * @return
	 */
	public static boolean isEmpty(Object[] array){
		if ( array == null )
			return true ;
		if ( array.length == 0 )
			return true;
		return false ;
	}
	
	/**
	 * 判断对象的字符串是否为空
	 * {@link #isEmpty(String)} 
	 * @param obj
	 * @return
	 */
	public static boolean isEmpty(Object obj){
		if ( obj == null )
			return true;
		// Unlike isEmpty(String), there is no trim here, so an object whose text is " " is not
		// empty.
		if ( "".equals(toString(obj)) )
			return true ;
		return false ;
	}
	
	/**
	 * 判断字节数组是否位空
	 * @param array
	 * @return
	 */
	public static boolean isEmpty(byte[] array){
		if ( array == null )
			return true;
		if ( array.length == 0 )
			return true ;
		return false;
	}
	
	/**
	 * 判断字符串是否以指定的子串开始
	 * @param src
	 * @param find
	 * @return
	 */
	public static boolean beginWith(String src, String find){
		if ( isEmpty(src) )
			return false ;
		
		// An empty find gives index 0 and so true.
		int i = src.indexOf(find);
		return i == 0;
	}
	
	/**
	 * 判断字符串是否以指定的子串结尾
	 * @param src
	 * @param find
	 * @return
	 */
	public static boolean endWith(String src, String find){
		if ( isEmpty(src) )
			return false ;
		
		int i = src.lastIndexOf(find);
		// An empty find matches at src.length(), so this returns true.
		return i >= 0 && i == (src.length()-find.length());
	}
	
	/**
	 * 移除字符串指定位置的一对字符串
	 * @param str
	 * @param startQuotation
	 * @param endQuotation
	 * @return
	 */
	public static String removeQuotation(String str, String startQuotation, String endQuotation){
		if ( str == null )
			return null ;
		if ( isEmpty(startQuotation) || isEmpty(endQuotation) )
			return str;
		
		str = str.trim();
		if ( isEmpty(str) )
			return str ;
		
		int bi = str.indexOf(startQuotation);
		int ei = str.lastIndexOf(endQuotation);
		
		//如果找不到指定的闭合字符串
		if ( bi != 0 )
			return str;
		if ( ei != (str.length()-endQuotation.length()) )
			return str;
		//开始与结尾的字符串重叠
		if ( ei < bi+startQuotation.length() )
			return str;
		
		// Only the outer pair is removed; any inner quotes stay.
		return str.substring(bi+startQuotation.length(), ei);
	}
	
	/**
	 * 移除字符串"..."或'...'中的引号
	 * @param str
	 * @return
	 */
	public static String removeQuotation(String str){
		// Without a leading quote, q stays "", and the three-argument form returns str untrimmed.
		String q = "" ;
		if ( beginWith(str,"\"") ){
			q = "\"";
		}
		if ( beginWith(str,"'") ){
			q = "'";
		}
		return removeQuotation(str,q,q);
	}
	
	/**
	 *  截取s字符串的前len个字符
	 * @param src
	 * @param len
	 * @return
	 */
	public static String getStrFirst(String src, int len){
		if ( src == null )
			return "";
		
		int endIndex = Math.min(len,src.length());
		return src.substring(0,endIndex);
	}
	
	/**
	 * 截取s字符串的最后len个字符
	 * @param src
	 * @param len
	 * @return
	 */
	public static String getStrLast(String src, int len){
		if ( src == null )
			return "";
		int startIndex = Math.max(0,src.length()-len);
		return src.substring(startIndex,src.length());
	}
	
	/**
	 * 转换对象的字符串
	 * 目前为obj.toString()实现,但屏蔽了可能出现的null指针异常
	 * @param obj
	 * @return
	 */
	public static String toString(Object obj){
		if ( obj == null )
			return "";
		return obj.toString();
	}
	
	/**
	 * 转换对象的字符串,对象为null时返回defaultVal
	 * @param obj
	 * @param defaultVal
	 * @return
	 */
	public static String toString(Object obj, String defaultVal){
		if ( obj == null )
			return defaultVal;
		return obj.toString();
	}
	
	/**
	 * 打印主机名与ip
	 * @param host
	 * @return
	 */
	public static String printHostIp(String host,String splitter){
		try {
			InetAddress addr = InetAddress.getByName(host);
			return addr.getHostName() + splitter + addr.getHostAddress();
		} catch (UnknownHostException e) {
			return "" + "[Error] Unknow host: " + host;
		}
	}	
	public static String printHostIp(String host){
		return printHostIp(host," = ");
	}
	
	/**
	 * 解析IP
	 * @param host
	 * @return
	 */
	public static String getIpAddr( String host ){
		try {
			InetAddress addr = InetAddress.getByName(host);
			return addr.getHostAddress();
		} catch (UnknownHostException e) {
			return null ;
		}
	}
	
	/**
	 * 解析IP对应的HOSTNAME
	 * @param ipAddr
	 * @return
	 */
	public static String getHostname( String ipAddr ){
		try {
			InetAddress addr = InetAddress.getByName(ipAddr);
			return addr.getHostName();
		} catch (UnknownHostException e) {
			return null ;
		}
	}
	
	/**
	 * 打印错误栈信息
	 * @param err
	 * @return
	 */
	public static String printErrorStackTrace(Throwable err,String newLineStr,String tabStr){
		StringBuffer buf = new StringBuffer();
		// A null message is appended as "null".
		buf.append(err.getMessage()+newLineStr);
		StackTraceElement[] trace = err.getStackTrace();
		for ( int i=0 ; i<trace.length ; i++ ){
			buf.append(tabStr + "at "+trace[i]+newLineStr);
		}
		return buf.toString();
	}
	public static String printErrorStackTrace(Throwable err){
		return printErrorStackTrace(err,"\r\n", "\t");
	}
	private static InetAddress localhostIp = null ;			//本地主机IP
	private static Long localhostIp_lastTime = null ;		//本地主机IP上次设置时间
	private static final Long localhostIp_expireTime = 3600000L ;	//本地主机IP过期时间
	/**
	 * 获取本地主机IP
	 * @return
	 * @throws UnknownHostException 
	 */
	public static InetAddress catchLocalIP() throws UnknownHostException{
		Long tmNow = new Date().getTime();
		boolean isTimeouted = 
				localhostIp_lastTime==null?
									true:
									(tmNow-localhostIp_lastTime>localhostIp_expireTime) ;
		// The address is cached for one hour (3600000 ms). The lookup runs outside the lock; only
		// the two field writes are inside.
		if ( isTimeouted ){
			InetAddress ip = InetAddress.getLocalHost();
			synchronized (localhostIp_expireTime) {
				localhostIp = ip ;
				localhostIp_lastTime = tmNow ;
			}
		}
		
		return localhostIp;
	}
	
	/**
	 * 获取本机主机名和IP地址
	 * @return
	 */
	public static String getLocalHostIp(){
		InetAddress addr = null;
		try {
			addr = catchLocalIP();
		} catch (UnknownHostException e) {
		}
		// Formats InetAddress.toString(), i.e. "hostname/address".
		return addr==null?
						"(UnknownHost)":	//未知主机
						String.format("%s", addr);			
	}
	
	/**
	 * 获取IPv4地址
	 * @return
	 */
	public static String getLocalIp(){
		InetAddress addr = null;
		try {
			addr = catchLocalIP();
		} catch (UnknownHostException e) {
		}
		return addr==null?
						"127.0.0.1":
						String.format("%s", addr.getHostAddress() );			
	}
	
	/**
	 * 获取主机名
	 * @return
	 */
	public static String getLocalHostName(){
		InetAddress addr = null;
		try {
			addr = catchLocalIP();
		} catch (UnknownHostException e) {
		}
		return addr==null?
						"localhost":
						String.format("%s", addr.getHostName() );			
	}
	
	/**
	 * 获取指定主机的IP地址
	 * @param hostname
	 * @return
	 * @throws UnknownHostException
	 */
	public static InetAddress catchHostIp(String hostname) throws UnknownHostException{
		return InetAddress.getByName(hostname);
	}
	
	/**
	 * 获取堆栈跟踪串
	 * @param err
	 * @return
	 */
	public static String getStackTraceStr(Throwable err, String lineSeprator){
		
		StringBuilder sb = new StringBuilder();
		
		if ( lineSeprator == null )
			lineSeprator = lineSeparator();
		
		if ( err != null ){
			sb.append(err.getClass().getName());
			sb.append(" : ");
			sb.append(err.getMessage());
			sb.append(" ");
			sb.append(lineSeprator);
			StackTraceElement[] errs = err.getStackTrace();
			for ( StackTraceElement t : errs ){
				sb.append("\tat ");
				sb.append(t.toString());
				sb.append(lineSeprator);
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * 追加内容
	 * @param buf
	 * @param args
	 * @return
	 */
	public static StringBuilder append(StringBuilder buf, Object... args){

		if ( buf == null )
			buf = new StringBuilder();
		
		for ( Object arg : args ){
			// Null arguments are skipped, not written as "null".
			if ( arg != null ){
				buf.append(arg);
			}
		}
		
		return buf ;
	}
	
	/**
	 * 串连
	 * @param args
	 * @return
	 */
	public static String concat(Object... args){
		StringBuilder buf = append(null, args);
		return buf.toString();
	}
	
	/**
	 * 追加内容并换行
	 * @param buf
	 * @param args
	 * @return
	 */
	public static StringBuilder appendln(StringBuilder buf, Object... args){
		// Always appends "\n", whatever the platform.
		return append(buf,args).append(lineSeparator());
	}
	
	/**
	 * 获取堆栈跟踪串
	 * @param err
	 * @return
	 */
	public static String getStackTraceStr(Throwable err, int maxLength){
		return getStackTraceStr(err,null,maxLength);
	}
	public static String lineSeparator(){
		return "\n" ;
	}
	/**
	 * 获取堆栈跟踪串,中间的栈帧按maxLength截断,首尾两帧始终保留
	 * @param err
	 * @param lineSeprator
	 * @param maxLength
	 * @return
	 */
	public static String getStackTraceStr(Throwable err, String lineSeprator, int maxLength){

		if ( err == null )
			return "";
		
		if ( lineSeprator == null )
			lineSeprator = lineSeparator();
		
		StringBuilder sb = append(null, err.getClass().getName() , " : " , err.getMessage() , " " , lineSeprator );
		StackTraceElement[] errs = err.getStackTrace();
		
		String dotdot = "..." ;
		String prefix = "\tat " ;
		String prefix2 = "\t" ;

		// The first frame is written when there is at least one frame, and the last only when
		// there are two or more, so a single frame is not printed twice.
		String firstLine = errs.length>0?String.format("%s%s%s",prefix,errs[0],lineSeprator):"";
		String lastLine = errs.length>1?String.format("%s%s%s",prefix,errs[errs.length-1],lineSeprator):"";

		String dotLine = String.format("%s%s%s",prefix2,dotdot,lineSeprator);
		
		sb = append(sb, firstLine);
		
		// With two frames or fewer there are no middle frames to trim.
		if ( errs.length > 2 ){
			int listLen = 0;
			boolean skipped = false;
			for ( int i=1 ; i<errs.length-1; i++ ){
				
				String line = String.format("%s%s%s",prefix,errs[i],lineSeprator);
				
				// predictLenF is the length if this frame and the last frame are both appended.
				// predictLen also reserves room for the "..." line, so a skipped frame can still
				// be marked later.
				int predictLenF = sb.length() + line.length() + lastLine.length();
				int predictLen = sb.length() + line.length() + dotLine.length() + lastLine.length();
				
				// The final middle frame decides the tail. It is appended if it still fits with
				// the last frame, otherwise the "..." line is written instead, unless a skipped
				// frame already wrote it.
				if ( i == (errs.length-2) ){
					if ( predictLenF <= maxLength ){
						sb=append(sb, line);
						break;
					}else if ( !skipped ){
						sb = append(sb, dotLine);
						break;
					}
				}
				
				// A frame that does not fit is skipped, and the first one skipped writes the "..."
				// line; a later, shorter frame may still be appended. maxLength limits only the
				// middle frames; the header, first and last frames are always written.
				if ( predictLen < maxLength ){
					sb = append(sb, line);
				}else if ( !skipped ){
					sb = append(sb, dotLine);
					skipped = true;
				}
			}
		}
		sb = append(sb,lastLine);
		
		return sb.toString();
	}
	public static String getStackTraceStr(Throwable err){
		return getStackTraceStr(err,null);
	}
	
	/**
	 * 判断是否在指定的集合内
	 * @param test
	 * @param items
	 * @return
	 */
	public static boolean isInSet(Object test, Object... items){
		for ( Object i : items ){
			// A null test matches only a null entry; otherwise test.equals decides.
			if ( test == null ){
				if ( i==null )
					return true;
			}
			else if ( test.equals(i) ){
				return true;
			}
		}
		return false ;
	}
	
	/**
	 * 判断是否在指定的集合内
	 * @param test
	 * @param items
	 * @return
	 */
	public static boolean isInSet(Object test, Set items){
		for ( Object i : items ){
			if ( test == null ){
				if ( i==null )
					return true;
			}
			else if ( test.equals(i) ){
				return true;
			}
		}
		return false ;
	}
	
	/**
	 * 获取对象的字符串表达
	 * @param obj
	 * @return
	 */
	public static String getAsString(Object obj){
		return obj==null?"":obj.toString();
	}
	
	/**
	 * 合并多个Map
	 * @param cls 结果Map的类型,为null或无法实例化时使用HashMap
	 * @param maps
	 * @return
	 */
	public static <K,V> Map<K,V> megerMaps(Class<Map<K,V>> cls,Map<K,V>... maps ){
		Map<K,V> rmap = null ;
		if ( cls != null ){
			try {
				// This needs an accessible no-arg constructor. Any failure falls back to HashMap
				// silently.
				rmap = cls.newInstance();
			}
			catch ( Exception e ) {
				rmap = new HashMap<K, V>();
			}
		}else{
			rmap = new HashMap<K, V>();
		}
		
		// Later maps override earlier ones for the same key.
		for ( Map<K,V> m : maps ){
			Iterator<K> keys = m.keySet().iterator();
			while ( keys.hasNext() ){
				K key = keys.next();
				V val = m.get(key);
				rmap.put(key, val);
			}
		}		
		return rmap ;
	}
	
	/**
	 * 缺省合并map实现,没有对value值有任何约束,
	 * <br>但是最后一律转换为默认的String
	 * @param maps
	 * @return
	 */
	public static Map<String,String> megerMaps(Map... maps){
		Map<String,String> rmap = new HashMap<String,String>() ;
		
		if ( maps == null )
			return rmap;
		
		for ( Map m : maps ){
			for ( Object key : m.keySet() ){
				Object val = m.get(key);
				// Keys become their text, so keys with equal text collide and the later one wins.
				// Null values stay null.
				rmap.put(""+key, val==null?null:""+val );
			}
		}		
		return rmap ;
	}
	
	/**
	 * ping主机<br>
	 * 如果ping通则是成功
	 * @param host	主机ip或名称
	 * @param timeout 超时时间(毫秒)
	 * @return	为true表示可以ping通
	 * @throws Exception
	 */
    public static boolean ping(String host, int timeout) throws Exception {
        return InetAddress.getByName(host).isReachable(timeout);
    }
	
    /**
     * 连接测试
     * 连接指定的地址并判断端口是否能够连通
     * @param host
     * @param port
     * @param timeout
     * @return 连接耗时(毫秒),连接不成功时为-1
     */
    public static long connectTest(String host, int port, int timeout){
    	Socket sc = new Socket();
		long tmStart = new Date().getTime();
    	try{
    		// Linger 0 makes close send a reset instead of a normal shutdown.
    		sc.setSoLinger(true, 0);
			sc.connect(new InetSocketAddress(host, port), timeout);
			long tmEnd = new Date().getTime();
			// A very fast connect can give 0, which still means success; only -1 means failure.
			return (tmEnd-tmStart);	//表示连接成功(毫秒)
    	}
		catch (IOException e) {
		}
    	finally{
    		try{
    			sc.close();
    		}
    		catch ( IOException e ){
    		}
    	}
    	return -1L ;	//表示连接不成功
    }
}
