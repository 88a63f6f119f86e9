/*
 * Reads the file at a relative path into a list of its trimmed non-empty lines, in file order. A
 * missing path or a directory fails with ERRORCODE_REQUEST_NOTHING, and a read error with
 * ERRORCODE_REQUEST_INVALID.
 */
package com.util.file;

import com.Define;
import com.exception.JTException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * リクエスト読込ユーティリティ
 *
 *
 */
public class ReadRequestUtility {
	/**
	 * リクエストファイル読込
	 *
	 * @param path ファイルのパス（相対）
	 * @return リクエスト内容の行のリスト
	 * @throws JTException 例外
	 */
	public static List<String> readRequest(String path) throws JTException {
		FileReader fr = null;
		BufferedReader br = null;

		List<String> ret = new ArrayList<String>();
		File fi = new File(path);
		if (fi.exists() == true && fi.isDirectory() == false) {
			try {
				fr = new FileReader(fi);
				br = new BufferedReader(fr);

				String buf = null;
				while ((buf = br.readLine()) != null) {
					buf = buf.trim();
					// Blank lines are dropped, so a list index need not match the line's position
					// in the file.
					if (buf.length() > 0) {
						ret.add(buf);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.err.println("ERROR:" + path + " can not be read.");
				throw new JTException(Define.ERRORCODE_REQUEST_INVALID);
			} finally {
				try {
					br.close();
					fr.close();
				} catch (Exception e2) {
				}
			}
		} else {
			System.err.println("ERROR:" + path + " does not exist.");
			throw new JTException(Define.ERRORCODE_REQUEST_NOTHING);
		}

		return ret;
	}
}
