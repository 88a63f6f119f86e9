/*
 * Checks that readCSVLine trims each field, drops text from ! onward, and returns an empty list
 * for a line starting with !.
 */
package com.util.file;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * ＣＳＶ読込ユーティリティのテスト
 */
public class ReadCSVUtilityTest {
	@Test
	public void fieldsAreTrimmedAndCommentIsSkipped() {
		assertEquals(Arrays.asList("GUM1", "127.0.0.1", "user"),
				ReadCSVUtility.readCSVLine(" GUM1 ,127.0.0.1,  user ! comment, x"));
		assertEquals(Arrays.asList(), ReadCSVUtility.readCSVLine("! unitID, ctl1"));
	}
}
