/*
 * Keeps one session state per unit in the file session/<unitID> under the working directory,
 * written as a single "sessionID, incNum" line. Reading creates the directory and an empty file
 * when they are missing, so the first read for a unit returns a GUMSessionInfoData with nothing
 * set. Writing replaces the file's content, and the next read parses it back through
 * ReadCSVUtility.
 */
package com.util.file;

import com.Define;
import com.data.GUMSessionInfoData;
import com.exception.JTException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;

/**
 * ＧＵＭセッション情報読込ユーティリティ
 *
 *
 */
public class ReadGUMSessionInfoUtility {
	/**
	 * ＧＵＭセッションファイル読込
	 *
	 * @param unitID
	 *            ユニット番号
	 * @return ＧＵＭセッション情報
	 * @throws JTException
	 *             例外
	 */
	public static GUMSessionInfoData readGUMSessionInfoFile(String unitID)
			throws JTException {
		GUMSessionInfoData ret = new GUMSessionInfoData();

		File sessionDir = new File("session");
		// session DIRが存在しない場合は作成
		if (sessionDir.exists() == false) {
			System.out.println("Create session DIR");
			sessionDir.mkdir();
		}

		FileReader fr = null;
		BufferedReader br = null;

		File fi = new File("session/" + unitID);
		// sessionInfoFileが存在しない場合は作成
		if (fi.exists() == false) {
			try {
				fi.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
				System.err.println("ERROR:sessionInfoFile can not be created.");
				throw new JTException(Define.ERRORCODE_CREATE_SESSIONFILE_FAILED);
			}
		}
		try {
			fr = new FileReader(fi);
			br = new BufferedReader(fr);

			String buf = null;
			// Each line overwrites the fields, so the last line decides the result. A one-field
			// line sets only sessionID and leaves any incNum from an earlier line.
			while ((buf = br.readLine()) != null) {

				buf = buf.trim();
				List<String> sessionInfoSt = ReadCSVUtility.readCSVLine(buf);

				if (sessionInfoSt.size() > 0) {
					ret.setSessionID(sessionInfoSt.get(0));
				}
				if (sessionInfoSt.size() > 1) {
					ret.setIncNum(sessionInfoSt.get(1));
				}
				// More than two fields is rejected. The catch below takes this JTException too and
				// throws a new one with the same code after printing the trace.
				if (sessionInfoSt.size() > 2) {
					System.err.println("ERROR:sessionInfoFile can not be read.");
					System.err.println(" line:" + buf);
					throw new JTException(Define.ERRORCODE_SESSIONFILE_INVALID);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("ERROR:sessionInfoFile can not be read.");
			throw new JTException(Define.ERRORCODE_SESSIONFILE_INVALID);
		} finally {
			try {
				br.close();
				fr.close();
			} catch (Exception e2) {
			}
		}

		return ret;
	}

	/**
	 * ＧＵＭセッションファイル書込
	 *
	 * @param unitID
	 *            ユニット番号
	 * @param sessionInfo
	 *            ＧＵＭセッション情報
	 * @throws JTException
	 *             例外
	 */
	public static void writeGUMSessionInfoFile(String unitID,
			GUMSessionInfoData sessionInfo) throws JTException {
		File sessionDir = new File("session");
		// session DIRが存在しない場合は作成
		if (sessionDir.exists() == false) {
			System.out.println("Create session DIR");
			sessionDir.mkdir();
		}

		FileWriter fw = null;
		BufferedWriter bw = null;

		File fi = new File("session/" + unitID);
		if (fi.exists() == false) {
			try {
				fi.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
				System.err.println("ERROR:sessionInfoFile can not be created.");
				throw new JTException(Define.ERRORCODE_CREATE_SESSIONFILE_FAILED);
			}
		}
		try {
			// FileWriter opened without the append flag truncates the file, so the old line is
			// replaced rather than added to.
			fw = new FileWriter(fi);
			bw = new BufferedWriter(fw);

			// A null sessionID leaves the file empty. incNum is written only together with a
			// sessionID, so a read never sees an incNum alone. Example: abc and 5 are written as
			// "abc, 5" and read back as abc and 5 after trimming.
			if (sessionInfo.getSessionID() != null) {
				bw.write(sessionInfo.getSessionID());
				if (sessionInfo.getIncNum() != null) {
					bw.write(", ");
					bw.write(sessionInfo.getIncNum());
				}
			}
			bw.flush();
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("ERROR:sessionInfoFile can not be written.");
			throw new JTException(Define.ERRORCODE_SESSIONFILE_INVALID);
		} finally {
			try {
				bw.close();
				fw.close();
			} catch (Exception e2) {
			}
		}
	}

}
