package icp.utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

/**
 * 类型加载器工具类
 * <br><pre>
 * 提供默认类加载器的获取、可动态添加JAR的UrlsClassLoader的创建,
 * 以及通过反射创建类实例的方法。
 * 
 * 注意: 由不同classloader加载的同名类不是同一个类型,
 * 若要将动态加载的实例转换为接口类型, 该接口必须由父加载器加载。
 * </pre>
 */
@Deprecated
public class ClsUtils {

	/**
	 * 获取线程当前类加载器或者当前类的类加载器
	 * @return
	 */
	public static ClassLoader getDefaultClassLoader()
	{
		ClassLoader cl = null;
		try {
			cl = Thread.currentThread().getContextClassLoader();
		}
		catch (Throwable ex) {
			// ignored, fall back to the class's own loader
		}
		if (cl == null) {
			cl = ClsUtils.class.getClassLoader();
		}
		return cl;
	}

	/**=============================================================================
	 * 可以动态添加JAR URL
	 * 
	 */
	public static class UrlsClassLoader extends URLClassLoader {

		/**
		 * 以默认类加载器作为父加载器，加入urls对应的资源
		 * @param urls
		 */
		public UrlsClassLoader(URL[] urls){
			super(urls, getDefaultClassLoader() );
		}

		/** 以parent作为父加载器，加入urls对应的资源  */
		public UrlsClassLoader(URL[] urls, ClassLoader parent){
			super(urls, parent);
		}

		/**
		 * 将jar包引入为加载的资源
		 * @param jarPath jar文件路径
		 * @throws IOException 文件不存在时
		 */
		public void addJar(String jarPath) throws IOException {
			if (Utils.isEmpty(jarPath)){
				return;
			}
			jarPath = jarPath.trim();

			File f = new File(jarPath);
			if (!f.exists()) {
				throw new IOException(String.format("File '%s' does not exist!",jarPath));
			}
			URL url = f.toURI().toURL();	//format "file:/d:/a/xx.jar" 
			
			this.addURL(url);
		}

		/**
		 * Adds the specified URL to the URLs to be searched.
		 * 
		 * @param url URL to be added
		 */
		@Override
		public void addURL(URL url) {
			super.addURL(url);
		}

	}//~UrlsClassLoader

	/**
	 * 创建以urls作为class path的类加载器.
	 * urls为null时使用空列表, parent为null时使用默认类加载器。
	 * @param urls
	 * @param parent
	 */
	public static UrlsClassLoader createUrlsClassLoader(URL[] urls, ClassLoader parent){
		if (urls==null) {
			urls = new URL[]{};
		}
		
		if (parent==null) {
			parent = getDefaultClassLoader();
		}
		return new UrlsClassLoader(urls, parent );
	}
	
	private static UrlsClassLoader defaultUrlsClassLoader=null;
	/**
	 * 获取一个默认的UrlsClassLoader对象
	 * @return
	 */
	public static synchronized UrlsClassLoader getDefaultUrlsClassLoader(){
		if (defaultUrlsClassLoader==null){
			defaultUrlsClassLoader = createUrlsClassLoader( null, null );
		}
		return defaultUrlsClassLoader;
	}
 
	/**
	 * 使用空参数构造器，创建T的实例.
	 */
	public static <T> T newInstance(Class<T> cls) throws InstantiationException, IllegalAccessException{
		return cls.newInstance();
	}
	
	/**
	 * 得到一个动态创建的目标类型T的实例,参数匹配
	 * @param cls
	 * @param paramTypes
	 * @param params
	 * @return
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	public static <T> T newInstance(Class<T> cls, Class<?>[]paramTypes, Object[] params) throws NoSuchMethodException, SecurityException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {

		Constructor<T> c = cls.getDeclaredConstructor(paramTypes);
		
		if (c == null) {
			throw new NoSuchMethodException(String.format("No matched constructor with params types : %s",params));
		}
		c.setAccessible(true);
		return c.newInstance(params);
	}

	/**
	 * 根据参数类型获取合适的构造器。
	 * <pre>
	 * 注意:
	 * 	1. 对于 params中有null元素值,则认为是Object.
	 * 	2. 参数按照参数的实际类型精确匹配;
	 *     基本类型不能自动匹配, 需要构造器声明为包装类型。
	 * </pre>
	 * 
	 * @param cls
	 * @param params
	 * @return
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	public static <T> T newInstance(Class<T> cls, Object... params) throws NoSuchMethodException, SecurityException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		if (params == null) {
			return newInstance(cls);
		}
		if (params.length == 0) {
			return newInstance(cls);
		}
		ArrayList<Class<?>> clss = new ArrayList<Class<?>>();
		for (Object p : params) {
			if (p == null) {
				clss.add(Object.class);
				continue;
			}
			clss.add(p.getClass());
		}

		Class<?>[] paramTypes = clss.toArray(new Class[0]);

		return newInstance(cls, paramTypes, params);
	}

}//~ClassUtils
