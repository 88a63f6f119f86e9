/*
 * Parses a JSON reply into a map and reads its returnCode and response members. Call setJSONData
 * first. Before that, or when the text is not a JSON object, the map is empty, so getReturnCode
 * gives null and getResponseMap gives an empty map.
 */
package com.data;

import com.util.TextConvertUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * ＧＵＭレスポンスデータクラス
 *
 *
 */
public class GUMResponseData {
	private Map<String, Object> jsonMap = new HashMap<String, Object>();

	/**
	 * JSONフォーマットの文字列設定（オブジェクトでない場合は空として扱う）
	 *
	 * @param json JSONフォーマットの文字列
	 */
	public void setJSONData(String json) {
		Object obj = TextConvertUtility.convJSON2Object(json);
		if (obj instanceof Map) {
			this.jsonMap = TextConvertUtility.castMap(obj);
		} else {
			this.jsonMap = new HashMap<String, Object>();
		}
	}

	/**
	 * リターンコード取得
	 *
	 * @return リターンコード（ない場合はnull）
	 */
	public String getReturnCode() {
		// A returnCode that is present but not a string, such as a number, is also reported as
		// null.
		Object code = this.jsonMap.get("returnCode");
		if (code instanceof String) {
			return (String) code;
		}
		return null;
	}

	/**
	 * レスポンスのマップ取得
	 *
	 * @return レスポンスのマップ（ない場合は空のマップ）
	 */
	public Map<String, Object> getResponseMap() {
		Object response = this.jsonMap.get("response");
		if (response instanceof Map) {
			return TextConvertUtility.castMap(response);
		}
		// A new map on each call, so changes made to it are not kept.
		return new HashMap<String, Object>();
	}
}
