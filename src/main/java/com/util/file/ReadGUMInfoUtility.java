/*
 * Loads guminfo.csv from the working directory into GUMInfoManager. Each line is split by
 * ReadCSVUtility; a line with no fields (blank or all comment) is skipped, and any other line must
 * have exactly five fields. These fields build one GUMInfoData, registered in file order. A
 * missing file, or a directory of that name, fails with ERRORCODE_GUMINFO_NOTHING.
 */
package com.util.file;

import com.Define;
import com.data.GUMInfoData;
import com.exception.JTException;
import com.manager.GUMInfoManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

/**
 * ＧＵＭ情報読込ユーティリティ
 *
 *
 */
public class ReadGUMInfoUtility {
	/**
	 * ＧＵＭ情報ファイル（guminfo.csv）読込
	 *
	 * @throws JTException 例外
	 */
	public static void readGUMInfoFile() throws JTException {
		FileReader fr = null;
		BufferedReader br = null;

		File fi = new File("guminfo.csv");
		if (fi.exists() == true && fi.isDirectory() == false) {
			try {
				fr = new FileReader(fi);
				br = new BufferedReader(fr);

				String buf = null;
				while ((buf = br.readLine()) != null) {
					buf = buf.trim();
					List<String> gumInfoSt = ReadCSVUtility.readCSVLine(buf);
					if (gumInfoSt.size() > 0) {
						// The five fields go to the GUMInfoData constructor in column order. A
						// duplicate unit ID stops the load at that line through the exception from
						// addGUMInfo.
						if (gumInfoSt.size() == 5) {
							GUMInfoManager
									.addGUMInfo(new GUMInfoData(gumInfoSt.get(0),
											gumInfoSt.get(1), gumInfoSt.get(2), gumInfoSt.get(3),
											gumInfoSt.get(4)));
						} else {
							System.err.println("ERROR:guminfo.csv is invalid.");
							System.err.println(" line:" + buf);
							throw new JTException(Define.ERRORCODE_GUMINFO_INVALID);
						}
					}
				}
			} catch (JTException e) {
				// An invalid line (code 3) and a duplicate (code 4) keep their own code.
				throw e;
			} catch (Exception e) {
				// Any other failure in the loop is rethrown as code 3. Rows added before the
				// failure stay registered.
				e.printStackTrace();
				System.err.println("ERROR:guminfo.csv can not be read.");
				throw new JTException(Define.ERRORCODE_GUMINFO_INVALID);
			} finally {
				try {
					br.close();
					fr.close();
				} catch (Exception e2) {
				}
			}
		} else {
			System.err.println("ERROR:guminfo.csv does not exist.");
			throw new JTException(Define.ERRORCODE_GUMINFO_NOTHING);
		}
	}
}
