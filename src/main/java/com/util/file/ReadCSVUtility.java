/*
 * Splits one line at commas into trimmed fields, ignoring everything from the first '!' onward.
 */
package com.util.file;

import java.util.ArrayList;
import java.util.List;

/**
 * ＣＳＶ読込ユーティリティ
 *
 *
 */
public class ReadCSVUtility {
	/**
	 * １行のＣＳＶをリストに変換する
	 *
	 * @param line 行
	 * @return リスト
	 */
	public static List<String> readCSVLine(String line) {
		List<String> ret = new ArrayList<String>();
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '!') {// ！以降はコメントとして読み飛ばす
				break;
			} else if (c == ',') {
				// The length test runs before trimming, so ",," drops the empty field while ", ,"
				// adds an empty string.
				if (buf.length() > 0) {
					ret.add(buf.toString().trim());
				}
				buf = new StringBuffer();
			} else {
				buf.append(c);
			}
		}

		String bufSt = buf.toString().trim();
		if (bufSt.length() > 0) {
			ret.add(bufSt);
		}

		return ret;
	}
}
