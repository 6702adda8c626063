/*
 * Compiles a small class at run time, packs it into a jar, and checks that a ClsUtils class loader
 * finds it only after the jar is added. It then checks that newInstance picks the constructor
 * matching its argument types. Adding a missing jar and a constructor mismatch must fail with
 * checked exceptions.
 */
package icp.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClsUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Three constructors whose toString results show which one newInstance chose.
	 */
	private static final String SRC = "package dyn; public class Greeter {"
			+ " private final String s;"
			+ " public Greeter() { s = \"none\"; }"
			+ " public Greeter(Object o) { s = \"obj:\" + o; }"
			+ " public Greeter(String n, Integer c) { s = n + c; }"
			+ " public String toString() { return s; } }";

	private File makeJar() throws IOException {
		File src = new File(tmp.newFolder("dyn"), "Greeter.java");
		Files.write(src.toPath(), SRC.getBytes("UTF-8"));
		File out = tmp.newFolder("classes");
		// getSystemJavaCompiler needs a JDK and returns null on a bare runtime; exit code 0 means
		// the compile succeeded.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(), src.getPath()));
		File jar = tmp.newFile("dyn.jar");
		JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar));
		try {
			// Only the class entry is written; a class loader needs no manifest.
			jos.putNextEntry(new JarEntry("dyn/Greeter.class"));
			jos.write(Files.readAllBytes(new File(out, "dyn/Greeter.class").toPath()));
		} finally {
			jos.close();
		}
		return jar;
	}

	@Test
	public void loadsClassFromAddedJarAndCreatesIt() throws Exception {
		String jar = makeJar().getPath();
		ClsUtils.UrlsClassLoader cl = ClsUtils.createUrlsClassLoader(null, null);
		try {
			cl.loadClass("dyn.Greeter");
			fail();
		} catch (ClassNotFoundException e) {
			// expected: not added yet
		}
		// The surrounding spaces check that addJar trims the path.
		cl.addJar(" " + jar + " ");
		Class<?> c = cl.loadClass("dyn.Greeter");
		assertSame(cl, c.getClassLoader());
		// "pay" and the boxed 7 match Greeter(String, Integer), giving "pay" + 7 = "pay7".
		assertEquals("pay7", ClsUtils.newInstance(c, "pay", 7).toString());
		// The cast passes a one-element argument array holding null, which only the Object
		// constructor can take.
		assertEquals("obj:null", ClsUtils.newInstance(c, (Object) null).toString());
		assertEquals("none", ClsUtils.newInstance(c).toString());
	}

	@Test
	public void errors() throws Exception {
		try {
			ClsUtils.getDefaultUrlsClassLoader().addJar(new File(tmp.getRoot(), "none.jar").getPath());
			fail();
		} catch (IOException e) {
			// expected
		}
		try {
			ClsUtils.newInstance(StringBuilder.class, 16); // Integer does not match StringBuilder(int)
			fail();
		} catch (NoSuchMethodException e) {
			// expected
		}
	}
}
