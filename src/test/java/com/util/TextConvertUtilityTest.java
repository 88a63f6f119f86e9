/*
 * Checks TextConvertUtility's JSON conversion. It covers round trips of nested maps, lists and
 * escaped strings, and parsing where braces, brackets, commas and escaped quotes inside strings
 * must not end a value early.
 */
package com.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * テキスト変換ユーティリティのテスト
 */
public class TextConvertUtilityTest {
	@Test
	public void nestedMapAndListRoundTrip() {
		List<Object> list = new ArrayList<Object>();
		list.add("a");
		// The comma inside this element checks that list splitting ignores commas within strings.
		list.add("b, c");
		Map<String, Object> inner = new HashMap<String, Object>();
		inner.put("incNumber", "3");
		inner.put("ports", list);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("returnCode", "30762-200000");
		map.put("response", inner);

		assertEquals(map, TextConvertUtility.convJSON2Object(TextConvertUtility.convObject2JSON(map)));
	}

	@Test
	public void escapesAndBracketsInStringsOfMapAndList() {
		Object obj = TextConvertUtility.convJSON2Object(
				"{\"a\":\"x\\\"}\", \"b\":[\"]\\\\\", {\"c\":\"{\"}], \"d\":\"e\"}");
		Map<String, Object> map = TextConvertUtility.castMap(obj);
		assertEquals("x\"}", map.get("a"));
		List<Object> list = TextConvertUtility.castList(map.get("b"));
		assertEquals("]\\", list.get(0));
		assertEquals("{", TextConvertUtility.castMap(list.get(1)).get("c"));
		assertEquals("e", map.get("d"));
	}

	@Test
	public void escapedStringRoundTrip() {
		// The quote and backslash have to be escaped and unescaped to survive the round trip.
		String str = "a\"b\\c/d";
		assertEquals(str, TextConvertUtility.convJSON2Object(TextConvertUtility.convObject2JSON(str)));
	}
}
