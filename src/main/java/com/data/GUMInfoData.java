package com.data;

/**
 * ＧＵＭ情報データクラス
 *
 *
 */
public class GUMInfoData {
	private String unitID;
	private String ctl1IP;
	private String ctl2IP;
	private String userID;
	private String password;

	/**
	 * コンストラクタ（guminfo.csvの１行の項目順）
	 *
	 * @param unitID ユニットＩＤ
	 * @param ctl1IP コントローラ１のアドレス
	 * @param ctl2IP コントローラ２のアドレス
	 * @param userID ユーザＩＤ
	 * @param password パスワード
	 */
	public GUMInfoData(String unitID, String ctl1IP, String ctl2IP,
			String userID, String password) {
		this.unitID = unitID;
		this.ctl1IP = ctl1IP;
		this.ctl2IP = ctl2IP;
		this.userID = userID;
		this.password = password;
	}

	/**
	 * ユニットＩＤ取得
	 *
	 * @return ユニットＩＤ
	 */
	public String getUnitID() {
		return this.unitID;
	}

	/**
	 * コントローラ１のアドレス取得
	 *
	 * @return コントローラ１のアドレス
	 */
	public String getCtl1IP() {
		return this.ctl1IP;
	}

	/**
	 * コントローラ２のアドレス取得
	 *
	 * @return コントローラ２のアドレス
	 */
	public String getCtl2IP() {
		return this.ctl2IP;
	}

	/**
	 * ユーザＩＤ取得
	 *
	 * @return ユーザＩＤ
	 */
	public String getUserID() {
		return this.userID;
	}

	/**
	 * パスワード取得
	 *
	 * @return パスワード
	 */
	public String getPassword() {
		return this.password;
	}
}
