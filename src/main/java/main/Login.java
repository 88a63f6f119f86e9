/*
 * Command-line entry that, for one unit ID, loads the registered unit info and its saved session
 * state, has the connection controller log in, then writes the controller's session state back.
 * The write runs even if login fails, so whatever state the controller holds afterwards is kept,
 * and the exit code is the login error.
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

/**
 * GUMにログインするためのクラス。
 */
public class Login {
	
	/**
	 * メインメソッド。
	 * 
	 * @param args UNITID
	 */
	public static void main(String[] args) {
		
		//引数の数のチェック
		if(args.length != 1) {
			System.out.println("Usage:");
			System.out.println("login [unitID]");
			// Any count other than one, such as "login A B", prints usage and ends here.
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
		GUMInfoData gumInfo = GUMInfoManager.getGUMInfo(unitID);
		if(gumInfo == null) {
			System.err.println(unitID + " is not registered.");
			System.exit(Define.ERRORCODE_OPTION_INVALID);
		}
		
		//GUMとの接続情報を取得
		GUMSessionInfoData sessionInfo = new GUMSessionInfoData();
		// The empty object above is needed only for the compiler's definite-assignment check; this
		// read either replaces it or exits.
		try {
			sessionInfo = ReadGUMSessionInfoUtility.readGUMSessionInfoFile(unitID);
		} catch(JTException e) {
			System.exit(e.getErrCode());
		}
		
		//コントローラのインスタンス作成
		GUMConnectionController ctr = new GUMConnectionController(gumInfo, sessionInfo);
		
		//ログイン
		int errCode = Define.ERRORCODE_SUCCESS;
		try {
			ctr.login();
		} catch(JTException e) {
			//エラーコードを記憶しておく
			errCode = e.getErrCode();
		}
		
		//接続情報を取得
		sessionInfo = ctr.getSessionInfo();
		
		//接続情報を書き込む
		try {
			// A write failure exits with its own code and hides any login error held in errCode.
			ReadGUMSessionInfoUtility.writeGUMSessionInfoFile(unitID, sessionInfo);
		} catch(JTException e) {
			System.exit(e.getErrCode());
		}
		
		//エラーコードを返して終了
		System.exit(errCode);
	}
}
