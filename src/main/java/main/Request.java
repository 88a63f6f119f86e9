/*
 * Command-line entry that takes a unit ID and a file path, loads the unit's registered info and
 * saved session state, reads a list of request strings from the file, and sends them one by one
 * through the connection controller. The controller's session state is then written back whether
 * or not sending failed. The exit code carries the first send error, or a read or write error that
 * ends the run earlier.
 */
package main;

import com.Define;
import com.controller.GUMConnectionController;
import com.data.GUMInfoData;
import com.data.GUMSessionInfoData;
import com.exception.JTException;
import com.manager.GUMInfoManager;
import com.util.file.ReadGUMInfoUtility;
import com.util.file.ReadGUMSessionInfoUtility;
import com.util.file.ReadRequestUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * GUMにリクエストを送信するためのクラス。
 */
public class Request {
	
	/**
	 * メインメソッド。
	 * 
	 * @param args UNITID PATH
	 */
	public static void main(String[] args) {
		
		//引数の数のチェック
		if(args.length != 2) {
			System.out.println("Usage:");
			System.out.println("request [unitID] [JSONData]");
			System.exit(Define.ERRORCODE_OPTION_INVALID);
		}
		
		//GUM情報ファイルを読み込む
		try {
			ReadGUMInfoUtility.readGUMInfoFile();
		} catch(JTException e) {
			System.exit(e.getErrCode());
		}
	
		//読み込むGUM情報を取得
		String unitID = args[0];
		// Despite the usage text, this is the path of the file the request list is read from, not
		// the JSON itself.
		String path = args[1];
		GUMInfoData gumInfo = GUMInfoManager.getGUMInfo(unitID);
		if(gumInfo == null) {
			System.err.println(unitID + " is not registered.");
			System.exit(Define.ERRORCODE_OPTION_INVALID);
		}
		
		//GUMとの接続情報を取得
		GUMSessionInfoData sessionInfo = new GUMSessionInfoData();
		// The empty session object above only satisfies the compiler's definite-assignment check;
		// this read replaces it or exits.
		try {
			sessionInfo = ReadGUMSessionInfoUtility.readGUMSessionInfoFile(unitID);
		} catch(JTException e) {
			System.exit(e.getErrCode());
		}
		
		//リクエストを取得
		List<String> req = new ArrayList<String>();
		// The empty list above is likewise replaced by the read result or the process exits.
		try {
			req = ReadRequestUtility.readRequest(path);
		} catch(JTException e) {
			System.exit(e.getErrCode());
		}
		
		//コントローラのインスタンス作成
		GUMConnectionController ctr = new GUMConnectionController(gumInfo, sessionInfo);
		
		//リクエスト
		int errCode = Define.ERRORCODE_SUCCESS;
		try {
			// Requests go out in list order; the first JTException leaves the loop, so later ones
			// are not sent. With three requests and the second failing, two are attempted, the
			// second's code is kept, and the session is still saved.
			for(String json : req) {
				ctr.gumRequest(json);
			}
		} catch(JTException e) {
			//エラーコードを記憶しておく
			errCode = e.getErrCode();
		}
		
		//接続情報を取得
		sessionInfo = ctr.getSessionInfo();
		
		//接続情報を書き込む
		try {
			// A write failure exits with its own code and hides any request error held in errCode.
			ReadGUMSessionInfoUtility.writeGUMSessionInfoFile(unitID, sessionInfo);
		} catch(JTException e) {
			System.exit(e.getErrCode());
		}
		
		//エラーコードを返して終了
		System.exit(errCode);
	}
}
