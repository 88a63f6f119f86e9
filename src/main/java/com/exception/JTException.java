package com.exception;

/**
 * 例外クラス
 *
 *
 */
public class JTException extends Exception {
	/**
	 * No message is passed to Exception, so the error code is the only detail carried.
	 */
	int errCode = 0;
	/**
	 * コンストラクタ
	 *
	 * @param errCode エラーコード
	 */
	public JTException(int errCode) {
		this.errCode = errCode;
	}

	/**
	 * エラーコード取得
	 *
	 * @return エラーコード
	 */
	public int getErrCode() {
		return this.errCode;
	}
}
