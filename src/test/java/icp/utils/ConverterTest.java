/*
 * Round-trips values through Converter's static helpers: compact date-time text, Base64 and hex,
 * Java serialization in string form, and URL-style parameter strings and maps. Each test pairs a
 * formatter with its parser and checks empty or null input. The date test also formats and parses
 * from six threads at once.
 */
package icp.utils;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ConverterTest {

	@Test
	public void datesFormatAndParse() throws Exception {
		// 20240229 is a leap day, so the parser must accept 29 February.
		Date d = Converter.stringToDateTime("20240229", "235958");
		assertEquals("20240229235958", Converter.dateTimeToString(d));
		assertEquals("20240229", Converter.dateToString(d));
		assertEquals("235958", Converter.timeToString(d));
		// The 14-character form must parse to the same instant as the separate date and time.
		assertEquals(d, Converter.stringToDateTime("20240229235958"));
		assertEquals(d, Converter.stringToDateTimeFmt("2024-02-29 23:59:58", "yyyy-MM-dd HH:mm:ss"));
		assertEquals("29/02/24", Converter.dateTimeToStringFmt(d, "dd/MM/yy"));

		// the shared formats, from several threads at once
		final String[] texts = { "20240229235958", "19991231000001", "20380119031407" };
		final AtomicInteger wrong = new AtomicInteger();
		Thread[] threads = new Thread[6];
		// Six threads over three texts give two threads per text, each doing 2000 round trips.
		for (int t = 0; t < threads.length; t++) {
			final String text = texts[t % texts.length];
			threads[t] = new Thread() {
				public void run() {
					for (int i = 0; i < 2000; i++) {
						try {
							if (!text.equals(Converter.dateTimeToString(Converter.stringToDateTime(text)))) {
								wrong.incrementAndGet();
							}
						} catch (Exception e) {
							// An exception counts as a failure just like a garbled round trip.
							wrong.incrementAndGet();
						}
					}
				}
			};
			threads[t].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		assertEquals(0, wrong.get());
	}

	@Test
	public void base64AndHex() {
		byte[] b = { 0, 0x7f, (byte) 0x80, (byte) 0xff, 0x1a };
		// Five bytes fill one full Base64 group and a second group that is one byte short, so the
		// eight characters end in one "=".
		assertEquals("AH+A/xo=", Converter.binToBase64String(b));
		assertArrayEquals(b, Converter.base64StringToBin("AH+A/xo="));
		assertEquals("", Converter.binToBase64String(new byte[0]));
		// Blank input gives null, not an empty array.
		assertNull(Converter.base64StringToBin(" "));

		assertEquals("007F80FF1A", Converter.binToHexString(b));
		assertEquals("007f80ff1a", Converter.binToHexString(b, true));
		// Offset 2 with length 9 asks for more than the three bytes left, and only those three are
		// written.
		assertEquals("80FF1A", Converter.binToHexString(b, 2, 9)); // stops at the end of the data
		assertEquals("", Converter.binToHexString(b, 1, 0));
		assertArrayEquals(b, Converter.hexStringToBin("007f80FF1A"));
		// An odd count of digits is read as if a leading zero were added: "0ABC" gives 0x0A 0xBC.
		assertArrayEquals(new byte[] { 0x0a, (byte) 0xbc }, Converter.hexStringToBin("ABC"));
		assertNull(Converter.hexStringToBin(""));
	}

	@Test
	public void javaSerialization() throws Exception {
		ArrayList<Object> list = new ArrayList<Object>(Arrays.asList("支付", 12L, new Date(0)));
		assertEquals(list, Converter.deserialize(Converter.serialize(list)));
		// null serializes to "" and "" deserializes to null.
		assertEquals("", Converter.serialize(null));
		assertNull(Converter.deserialize(""));
	}

	@Test
	public void paramStringsAndMaps() throws Exception {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("a b", "x=1&y");
		m.put("名", "值");
		String s = Converter.mapToParamStr(m);
		// The default charset is UTF-8. The space becomes "+", "=" and "&" are escaped so the
		// pairs still split correctly, and each Chinese character takes three bytes.
		assertEquals("a+b=x%3D1%26y&%E5%90%8D=%E5%80%BC", s);
		assertEquals(m, Converter.paramStrToMap(s));
		Map<String, String> gbk = Collections.singletonMap("名", "值");
		// In GBK the same characters take two bytes each.
		assertEquals("%C3%FB=%D6%B5", Converter.mapToParamStr(gbk, "GBK"));
		assertEquals(gbk, Converter.paramStrToMap("%C3%FB=%D6%B5", "GBK"));

		Map<String, String> flag = new HashMap<String, String>();
		flag.put("k", null);
		flag.put("v", "1");
		// A key without "=" maps to null.
		assertEquals(flag, Converter.paramStrToMap("k&v=1"));
		assertNull(Converter.paramStrToMap(""));

		Map<String, Object> c = new HashMap<String, Object>();
		c.put("1", "one");
		c.put("b", 2);
		// Arguments are taken as key-value pairs. Key 1 becomes "1", and the pair with an empty
		// key and the pair with a null value are both left out.
		assertEquals(c, Converter.createMap(1, "one", "", "skipped", "a", null, "b", 2));
	}
}
