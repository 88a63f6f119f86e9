/*
 * Keeps one process-wide registry of GUMInfoData keyed by unit ID, created lazily on first access.
 * addGUMInfo refuses an ID that is already registered, and getGUMInfo returns null for an unknown
 * ID.
 */
package com.manager;

import com.Define;
import com.data.GUMInfoData;
import com.exception.JTException;

import java.util.HashMap;
import java.util.Map;

/**
 * ＧＵＭ情報管理マネージャクラス
 * 
 * 
 */
public class GUMInfoManager {
	/**
	 * Stays null until getGUMInfoMap first runs, and every other method reaches it only through
	 * that getter.
	 */
	private static Map<String, GUMInfoData> gumInfoMap = null;

	/**
	 * ユニットＩＤとＧＵＭ情報のマップ取得
	 * 
	 * @return ユニットＩＤとＧＵＭ情報のマップ
	 */
	public static Map<String, GUMInfoData> getGUMInfoMap() {

		if (gumInfoMap == null) {
			gumInfoMap = new HashMap<String, GUMInfoData>();
		}

		return gumInfoMap;
	}

	/**
	 * ＧＵＭ情報登録
	 * 
	 * @param gumData ＧＵＭ情報
	 * @throws JTException 例外
	 */
	public static void addGUMInfo(GUMInfoData gumData) throws JTException {
		// A duplicate is detected by a non-null lookup, so the first entry registered for an ID is
		// kept and the new one is rejected with ERRORCODE_GUMINFO_DUPLICATE.
		if (getGUMInfoMap().get(gumData.getUnitID()) != null) {
			System.err.println("ERROR:" + gumData.getUnitID()
					+ " is duplicated.");
			throw new JTException(Define.ERRORCODE_GUMINFO_DUPLICATE);
		} else {
			getGUMInfoMap().put(gumData.getUnitID(), gumData);
		}
	}

	/**
	 * ＧＵＭ情報取得
	 * 
	 * @param unitID ユニットＩＤ
	 * @return ＧＵＭ情報
	 */
	public static GUMInfoData getGUMInfo(String unitID) {
		return getGUMInfoMap().get(unitID);
	}
}
