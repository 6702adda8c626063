/*
 * Checks JsonUtils: serializing a public-field bean, deserializing into a class or a generic
 * TypeReference, and null or blank input.
 */
package icp.utils;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.fasterxml.jackson.core.type.TypeReference;

public class JsonUtilsTest {

	public static class Order {
		public String id;
		public Long amount;
		public String memo;
	}

	@Test
	public void objectsToJsonAndBack() throws Exception {
		Order o = new Order();
		o.id = "A1";
		o.amount = 1250L;
		// The null memo is left out, and the fields keep their declared order.
		assertEquals("{\"id\":\"A1\",\"amount\":1250}", JsonUtils.serialize(o));
		// true turns on indented output.
		assertTrue(JsonUtils.serialize(o, true).contains("\n"));
		// The unknown "extra" property is ignored rather than rejected.
		Order back = JsonUtils.deserialize("{\"id\":\"A1\",\"amount\":1250,\"extra\":true}", Order.class);
		assertEquals("A1", back.id);
		assertEquals(Long.valueOf(1250), back.amount);
		assertNull(back.memo);

		Map<String, List<Integer>> m = JsonUtils.deserialize("{\"k\":[1,2]}", new TypeReference<Map<String, List<Integer>>>() {
		});
		assertEquals(Arrays.asList(1, 2), m.get("k"));
	}

	@Test
	public void emptyAndNull() throws Exception {
		// null serializes to "". JSON null and blank text both deserialize to null.
		assertEquals("", JsonUtils.serialize(null));
		assertNull(JsonUtils.deserialize("null", Order.class));
		assertNull(JsonUtils.deserialize(" ", new TypeReference<Order>() {
		}));
	}
}
