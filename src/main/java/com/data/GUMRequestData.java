/*
 * Builds one request message from a service, an action and a parameter map, then serializes them
 * together as JSON. Callers set the service and action, add parameters straight into the map from
 * getRequestMap, and call getJSONData last.
 */
package com.data;

import com.util.TextConvertUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * ＧＵＭリクエストデータクラス
 *
 *
 */
public class GUMRequestData {
	private String service = null;
	private String action = null;
	/**
	 * Handed out by reference, so entries added by callers before getJSONData end up in the
	 * request object.
	 */
	private Map<String, Object> requestMap = new HashMap<String, Object>();

	/**
	 * サービス設定
	 *
	 * @param service サービス
	 */
	public void setService(String service) {
		this.service = service;
	}

	/**
	 * アクション設定
	 *
	 * @param action アクション
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * リクエストのマップ取得（このマップへの追加がリクエストに反映される）
	 *
	 * @return リクエストのマップ
	 */
	public Map<String, Object> getRequestMap() {
		return this.requestMap;
	}

	/**
	 * JSONフォーマットの文字列取得
	 *
	 * @return {"service":…, "action":…, "request":{…}}
	 */
	public String getJSONData() {
		// A fresh outer map on each call keeps the service and action keys out of requestMap; if
		// either is unset it goes in as null.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("service", this.service);
		map.put("action", this.action);
		map.put("request", this.requestMap);
		return TextConvertUtility.convObject2JSON(map);
	}
}
