package main;

/**
 * デバッグ用クラス。
 */
public class Debug {
	
	/**
	 * メインメソッド。
	 * 
	 * @param args 使用しない
	 */
	public static void main(String[] args) {
		// Runs Request with a fixed unit ID and request file.
		String[] opt = {"GUM1", "message.txt"};
		Request.main(opt);
	}
}
