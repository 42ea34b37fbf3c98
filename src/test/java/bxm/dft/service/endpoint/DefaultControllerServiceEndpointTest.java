/*
 * Tests the Map conversions of DefaultControllerServiceEndpoint. mapToOmm builds an OMM object
 * from a Map, turning nested maps into OMM fields and lists of maps into lists of OMM objects.
 * ommToMap turns the object back into a Map. Keys not declared on the class are ignored, and a
 * null field is left out of the resulting map.
 */
package bxm.dft.service.endpoint;

import static org.junit.Assert.assertEquals;

import bxm.app.Application;
import bxm.container.ApplicationContainerLoader;
import bxm.example.ExampleServerSupport;
import bxm.omm.annotation.OmmField;
import bxm.omm.root.AbstractOmmObject;
import bxm.omm.root.IOmmObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DefaultControllerServiceEndpointTest {

	/**
	 * Element type used both as a single nested field and as list items.
	 */
	public static class Item extends AbstractOmmObject {
		private static final long serialVersionUID = 1L;
		@OmmField(length = 5)
		private String b;
	}

	public static class Nested extends AbstractOmmObject {
		private static final long serialVersionUID = 1L;
		@OmmField(length = 5)
		private String a;
		@OmmField
		private Item item;
		@OmmField(length = 5)
		private List<Item> items;
		@OmmField(length = 5)
		private List<String> codes;
	}

	private static Map<String, Object> map(String key, Object value) {
		return new HashMap<String, Object>(Collections.singletonMap(key, value));
	}

	@Test
	public void nestedMapsBecomeOmmObjectsAndBack() throws Exception {
		// 컨테이너가 있어야 엔드포인트 클래스가 초기화된다.
		ExampleServerSupport.start();
		// Both conversions take the looked-up sample application as a parameter.
		Application app = ApplicationContainerLoader.getCurrentApplicationContainer().lookupApplication("sample", null);
		Map<String, Object> in = map("a", "x");
		in.put("item", map("b", "y"));
		in.put("items", Arrays.asList(map("b", "1"), map("b", "2")));
		in.put("codes", Arrays.asList("c1", "c2"));

		Map<String, Object> withExtra = new HashMap<String, Object>(in);
		// An undeclared key that mapToOmm drops, so the round trip still equals the map without
		// it.
		withExtra.put("unknown", "z");
		IOmmObject omm = DefaultControllerServiceEndpoint.mapToOmm(withExtra, Nested.class, app);
		assertEquals("y", ((Item) omm.get("item")).get("b"));
		assertEquals("2", ((Item) ((List<?>) omm.get("items")).get(1)).get("b"));
		// Strings, the nested map, the list of maps and the list of strings all come back equal
		// after the round trip.
		assertEquals(in, DefaultControllerServiceEndpoint.ommToMap(omm, Nested.class, app));

		omm.set("item", null);
		in.remove("item");
		// A null nested object produces no key at all, not a key mapped to null.
		assertEquals(in, DefaultControllerServiceEndpoint.ommToMap(omm, Nested.class, app));
	}
}
