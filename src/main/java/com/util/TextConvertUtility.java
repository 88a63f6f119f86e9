/*
 * Converts between JSON text and nested Map<String,Object>, List<Object> and String values by
 * hand. Serialising recurses through convObject2JSON, convMap2JSON and convList2JSON. Parsing
 * starts at convJSON2Object, which finds the outer brace, bracket or quote and passes the inner
 * text to convJSON2Map or convJSON2Array. Those split the text at top-level commas and call back
 * into convJSON2Object (through convJSON2Set for map entries), so nesting is handled by mutual
 * recursion. Backslash escapes are carried through each level and resolved only when a string
 * value is finally read.
 */
package com.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * テキスト変換ユーティリティ
 *
 *
 */
public class TextConvertUtility {
	/**
	 * String型をJSONフォーマットの文字列に変換する（リレーションには対応していない）
	 * 処理が異なる可能性のあるエスケープ処理以外は実施しない
	 *
	 * @param str 文字列
	 * @return JSONフォーマット文字列
	 */
	public static String convString2JSON(String str) {
		// Only backslash, double quote and slash are escaped, and every other character, control
		// characters included, is copied unchanged. Example: a"b/c becomes a\"b\/c.
		StringBuffer ret = new StringBuffer();

		for (char c : str.toCharArray()) {
			if (c == '\\') {
				ret.append("\\\\");
			} else if (c == '"') {
				ret.append("\\\"");
			} else if (c == '/') {
				ret.append("\\/");
			} else {
				ret.append(c);
			}
		}

		return ret.toString();
	}

	/**
	 * ObjectオブジェクトをJSONフォーマットの文字列に変換する
	 *
	 *
	 * @param obj オブジェクト
	 * @return JSONフォーマット文字列
	 */
	public static String convObject2JSON(Object obj) {
		StringBuffer ret = new StringBuffer();

		// Only Map, List and String produce output; any other value, null included, yields an
		// empty string, so a map entry with a null value renders as "k": followed by nothing.
		if (obj instanceof Map) {
			ret.append('{');
			ret.append(convMap2JSON(castMap(obj)));
			ret.append('}');
		}

		if (obj instanceof List) {
			ret.append('[');
			ret.append(convList2JSON(castList(obj)));
			ret.append(']');
		}

		if (obj instanceof String) {
			ret.append('"');
			ret.append(convString2JSON((String) obj));
			ret.append('"');
		}

		return ret.toString();
	}

	/**
	 * ＭＡＰをJSONフォーマットの文字列に変換する
	 *
	 * @param map ＭＡＰ
	 * @return JSONフォーマットの文字列
	 */
	private static String convMap2JSON(Map<String, Object> map) {
		StringBuffer ret = new StringBuffer();

		boolean isFirst = true;
		// Entries come out in the map's key-set iteration order, joined by ", ". Each key goes
		// through convObject2JSON, so it is quoted and escaped. Example: a to x/y gives
		// "a":"x\/y", and the caller adds the braces.
		for (String key : map.keySet()) {
			if (isFirst == false) {
				ret.append(", ");
			}
			isFirst = false;

			ret.append(convObject2JSON(key));
			ret.append(":");
			ret.append(convObject2JSON(map.get(key)));
		}

		return ret.toString();
	}

	/**
	 * リストをJSONフォーマットの文字列に変換する
	 *
	 * @param list リスト
	 * @return JSONフォーマットの文字列
	 */
	private static String convList2JSON(List<Object> list) {
		StringBuffer ret = new StringBuffer();

		boolean isFirst = true;
		// Elements keep list order and are joined by ", " without brackets, which convObject2JSON
		// adds.
		for (Object obj : list) {
			if (isFirst == false) {
				ret.append(", ");
			}
			isFirst = false;

			ret.append(convObject2JSON(obj));
		}

		return ret.toString();
	}

	/**
	 * JSONフォーマットの文字列からObjectに変換する（リレーションあり）
	 * 処理が異なる可能性のあるエスケープ処理以外は実施しない
	 *
	 * @param json JSONフォーマットの文字列
	 * @return Jsonオブジェクト
	 */
	public static Object convJSON2Object(String json) {
		// Trimming lets the first character choose the mode. Mode 0 waits for a brace, bracket or
		// quote and ignores everything else, so text such as a bare number or true returns null.
		json = json.trim();
		Object ret = null;
		int depth = 0;
		int mode = 0;
		int esc = 0;
		boolean escCode = false;
		boolean isString = false;
		StringBuffer subJson = new StringBuffer();

		for (char c : json.toCharArray()) {
			// 処理が異なる可能性のあるエスケープ処理以外はそのまま出力
			if (esc > 0) {
				esc--;
				// After a backslash, the next character is consumed here without touching depth or
				// isString, so an escaped quote never ends a string. A backslash followed by u
				// sets esc to 4, so the four hex digits are also copied raw. Inside a map or list
				// the backslash is put back for the inner parser. Inside a string it is dropped,
				// except before u, so \/ becomes / and \" becomes a quote.
				if (escCode && c == 'u') {
					esc = 4;
					if (mode > 0) {
						subJson.append('\\');
					}
				} else if (escCode && (mode == 1 || mode == 2)) {
					// ＭＡＰとＬＩＳＴの中のエスケープは内側の変換に残す
					subJson.append('\\');
				}
				escCode = false;
				if (mode > 0) {
					subJson.append(c);
				}
				continue;
			} else if (c == '\\' && esc == 0) {
				esc = 1;
				escCode = true;
				continue;
			}

			if (mode == 0) {
				if (c == '{') {
					mode = 1;
					depth++;
				} else if (c == '[') {
					mode = 2;
					depth++;
				} else if (c == '"') {
					mode = 3;
				}
			} else if (mode == 1) { // mode==1はＭＡＰであることを表す
				// マップの階層をカウントする（文字列の中の括弧は数えない）
				// 深さをカウント
				if (c == '"') {
					isString = !isString;
				} else if (c == '{' && isString == false) {
					depth++;
					// マップの終端
				} else if (c == '}' && isString == false) {
					// When the opening brace is matched, depth returns to 0 and the collected text
					// is parsed without its outer braces. Example: {"a":["b"]} collects "a":["b"],
					// because the opening brace was consumed in mode 0 and the closing one fails
					// the depth > 0 test below.
					if (--depth == 0) {
						ret = convJSON2Map(subJson.toString().trim());
						subJson = new StringBuffer();
					}
				}
				if (depth > 0) {
					subJson.append(c);
				}
			} else if (mode == 2) { // mode==2はＬＩＳＴであることを表す
				// 配列の入れ子構造に対応する（文字列の中の括弧は数えない）
				// 深さをカウント
				if (c == '"') {
					isString = !isString;
				} else if (c == '[' && isString == false) {
					depth++;
					// 配列の終端
				} else if (c == ']' && isString == false) {
					// Brackets are matched the same way as braces in the map branch. [] leaves an
					// empty inner text and so gives an empty list.
					if (--depth == 0) {
						ret = convJSON2Array(subJson.toString().trim());
						subJson = new StringBuffer();
					}
				}
				if (depth > 0) {
					subJson.append(c);
				}
			} else if (mode == 3) { // mode==3は文字列を表す
				// The string ends at the first unescaped quote. Its content is trimmed, so spaces
				// just inside the quotes are lost.
				if (c == '"') {
					ret = convJSON2String(subJson.toString().trim());
					subJson = new StringBuffer();
				} else {
					subJson.append(c);
				}
			}
		}

		return ret;
	}

	/**
	 * StringをJSONフォーマットの文字列から変換する
	 * （リレーション対応のため実質なにもしない）
	 *
	 * @param json JSONフォーマット文字列
	 * @return 文字列
	 */
	private static String convJSON2String(String json) {
		return json;
	}

	/**
	 * リレーション情報以外をＭＡＰに変換する
	 *
	 * @param json JSONフォーマットの文字列
	 * @return 名前と値のＭＡＰ
	 */
	private static Map<String, Object> convJSON2Set(String json) {
		// Splits one key:value entry at the first colon outside quotes. The key's quote characters
		// are dropped, so "a" becomes the key a. Everything after the colon, quotes included,
		// becomes the value text for convJSON2Object.
		json = json.trim();
		Map<String, Object> ret = new HashMap<String, Object>();
		boolean isString = false;
		boolean isKey = true;
		StringBuffer subJson = new StringBuffer();
		String key = null;
		int esc = 0;
		boolean escCode = false;
		for (char c : json.toCharArray()) {
			// 処理が異なる可能性のあるエスケープ処理以外はそのまま出力
			if (esc > 0) {
				esc--;
				if (escCode && c == 'u') {
					esc = 4;
				}
				// 値のエスケープは値の変換に残す
				if (escCode && (isKey == false || c == 'u')) {
					subJson.append('\\');
				}
				escCode = false;
				subJson.append(c);
				continue;
			} else if (c == '\\' && esc == 0) {
				esc = 1;
				escCode = true;
				continue;
			}

			if (isKey == true) {
				// 文字列部分はスキップ
				if (c == '"') {
					isString = !isString;
				} else if (isString == false) {
					// キーか値の判定
					if (c == ':') {
						isKey = false;
						key = subJson.toString();
						subJson = new StringBuffer();
						continue;
					} else {
						subJson.append(c);
					}
				} else {
					subJson.append(c);
				}
			} else {
				subJson.append(c);
			}
		}

		// The result always holds exactly one entry. If no colon appears outside quotes, key stays
		// null and the whole text, minus its quote characters, is parsed as the value.
		ret.put(key, convJSON2Object(subJson.toString().trim()));

		return ret;
	}

	/**
	 * リレーションベースのＪＳＯＮフォーマットの文字列からリストに変換する
	 *
	 * @param json JSONフォーマットの文字列
	 * @return リスト
	 */
	private static List<Object> convJSON2Array(String json) {
		List<Object> ret = new ArrayList<Object>();
		StringBuffer subJson = new StringBuffer();
		// 入れ子カウンタ
		int arrayDepth = 0;
		int mapDepth = 0;
		// 文字列ロックカウンタ
		boolean isString = false;
		// エスケープカウンタ
		int esc = 0;
		boolean escCode = false;

		for (char c : json.toCharArray()) {
			// 処理すると異なる可能性のあるエスケープ処理以外はそのまま出力
			if (esc > 0) {
				esc--;
				if (escCode && c == 'u') {
					esc = 4;
				}
				// Here escapes keep their backslash and bypass the counters below, so each deeper
				// level sees them unchanged.
				if (escCode) {
					subJson.append('\\');
				}
				escCode = false;
				subJson.append(c);
				continue;
			} else if (c == '\\' && esc == 0) {
				esc = 1;
				escCode = true;
				continue;
			}

			// A comma splits elements only at depth 0 and outside a string, so nested maps and
			// lists reach the recursive call whole. Example: "a", ["b","c"], "x,y" splits into
			// three pieces.
			if (c == ',' && arrayDepth == 0 && mapDepth == 0 && isString == false) {
				ret.add(convJSON2Object(subJson.toString().trim()));
				subJson = new StringBuffer();
				continue;
			} else {
				if (c == '{' && isString == false) {
					mapDepth++;
				}
				if (c == '}' && isString == false) {
					mapDepth--;
				}
				if (c == '[' && isString == false) {
					arrayDepth++;
				}
				if (c == ']' && isString == false) {
					arrayDepth--;
				}
				if (c == '"') {
					isString = !isString;
				}
				subJson.append(c);
			}
		}
		// The last element has no trailing comma, so it is added here. Empty or blank input
		// therefore gives an empty list.
		if (subJson.toString().trim().length() > 0) {
			ret.add(convJSON2Object(subJson.toString().trim()));
		}

		return ret;
	}

	/**
	 * リレーションベースのＪＳＯＮフォーマットの文字列からマップに変換する
	 *
	 * @param json JSONフォーマットの文字列
	 * @return マップ
	 */
	private static Map<String, Object> convJSON2Map(String json) {
		Map<String, Object> ret = new HashMap<String, Object>();
		StringBuffer subJson = new StringBuffer();
		// 文字列ロックカウンタ
		boolean isString = false;
		// 入れ子カウンタ
		int arrayDepth = 0;
		int mapDepth = 0;
		// エスケープカウンタ
		int esc = 0;
		boolean escCode = false;

		for (char c : json.toCharArray()) {
			// 処理すると異なる可能性のあるエスケープ処理以外はそのまま出力
			if (esc > 0) {
				esc--;
				if (escCode && c == 'u') {
					esc = 4;
				}
				if (escCode) {
					subJson.append('\\');
				}
				escCode = false;
				subJson.append(c);
				continue;
			} else if (c == '\\' && esc == 0) {
				esc = 1;
				escCode = true;
				continue;
			}

			// Uses the same top-level comma split as convJSON2Array, but each piece is one entry.
			// Because entries are merged with putAll, a repeated key keeps its later value.
			if (c == ',' && arrayDepth == 0 && mapDepth == 0 && isString == false) {
				ret.putAll(convJSON2Set(subJson.toString().trim()));
				subJson = new StringBuffer();
				continue;
			} else {
				if (c == '{' && isString == false) {
					mapDepth++;
				}
				if (c == '}' && isString == false) {
					mapDepth--;
				}
				if (c == '[' && isString == false) {
					arrayDepth++;
				}
				if (c == ']' && isString == false) {
					arrayDepth--;
				}
				if (c == '"') {
					isString = !isString;
				}
				subJson.append(c);
			}

		}

		if (subJson.toString().trim().length() > 0) {
			ret.putAll(convJSON2Set(subJson.toString().trim()));
		}

		return ret;
	}

	/**
	 * ＭＡＰでキャストする
	 *
	 * @param obj 元オブジェクト
	 * @return マップ
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> castMap(Object obj) {
		// Only the Map type itself is checked at run time, not key or value types; a non-Map value
		// throws ClassCastException.
		return (Map<String, Object>) obj;
	}

	/**
	 * ＬＩＳＴでキャストする
	 *
	 * @param obj 元オブジェクト
	 * @return リスト
	 */
	@SuppressWarnings("unchecked")
	public static List<Object> castList(Object obj) {
		// As with castMap, only the List type is checked at run time, not the element type.
		return (List<Object>) obj;
	}

}
