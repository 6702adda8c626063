/*
 * Reads a classpath properties file through PropUtils and checks how values are resolved,
 * defaulted and listed, and how a missing file is reported. The expected values come from the
 * resource named in FILE.
 */
package icp.utils;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.Properties;

import org.junit.Test;

public class PropUtilsTest {

	private static final String FILE = "proputils-test.properties";
	private static final String NONE = "no-such.properties";

	@Test
	public void readsSettingsWithQuotesVariablesAndDefaults() throws IOException {
		Properties props = PropUtils.getProperties(FILE);
		assertEquals("pay.example.test", PropUtils.getProperty(props, "Host"));
		assertEquals("https://pay.example.test:8443/api", PropUtils.getProperty(props, "Url"));
		assertEquals("/x", PropUtils.getProperty(props, "Path")); // an unknown variable reads as ""
		assertEquals("支付", PropUtils.getProperty(props, "Name"));
		// The overloads that take a file name load the file themselves.
		assertEquals("8443", PropUtils.getProperty(FILE, "Port", "1"));
		// A key present with an empty value gets the default, just like an absent key.
		assertEquals("d", PropUtils.getProperty(FILE, "Blank", "d"));
		assertEquals("d", PropUtils.getProperty(props, "Absent", "d"));
	}

	@Test
	public void printConfigListsResolvedValuesByKey() {
		// printConfig lists the keys sorted. Each line is the prefix, "Key= '", the resolved value
		// and "'", followed by the separator.
		assertEquals("[Properties] " + FILE + ":\n" + " Blank= ''\n" + " Host= 'pay.example.test'\n"
				+ " Name= '支付'\n" + " Path= '/x'\n" + " Port= '8443'\n"
				+ " Url= 'https://pay.example.test:8443/api'\n", PropUtils.printConfig(FILE, "\n", " "));
	}

	@Test
	public void missingFile() {
		try {
			PropUtils.getProperties(NONE);
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().endsWith(NONE));
		}
		// For a missing file getProperty does not throw; it returns "" or the given default.
		assertEquals("", PropUtils.getProperty(NONE, "Host"));
		assertEquals("d", PropUtils.getProperty(NONE, "Host", "d"));
		// The one-argument printConfig separates lines with "\r\n" and reports the failure on an
		// [Error] line.
		assertTrue(PropUtils.printConfig(NONE).startsWith("[Properties] " + NONE + ":\r\n[Error] "));
	}
}
