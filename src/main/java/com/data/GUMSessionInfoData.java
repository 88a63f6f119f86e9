package com.data;

/**
 * ＧＵＭセッション情報データクラス
 *
 *
 */
public class GUMSessionInfoData {
	private String sessionID = null;
	private String incNum = null;

	/**
	 * セッションＩＤ取得
	 *
	 * @return セッションＩＤ（未ログインの場合はnull）
	 */
	public String getSessionID() {
		return this.sessionID;
	}

	/**
	 * セッションＩＤ設定
	 *
	 * @param sessionID セッションＩＤ
	 */
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	/**
	 * ロック番号取得
	 *
	 * @return ロック番号（ロック未取得の場合はnull）
	 */
	public String getIncNum() {
		return this.incNum;
	}

	/**
	 * ロック番号設定
	 *
	 * @param incNum ロック番号
	 */
	public void setIncNum(String incNum) {
		this.incNum = incNum;
	}
}
