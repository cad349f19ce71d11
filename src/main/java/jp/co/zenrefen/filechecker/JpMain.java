/*
 * Entry point for the Japanese package; it passes the command-line arguments to Application.
 */
package jp.co.zenrefen.filechecker;

import jp.co.zenrefen.filechecker.constants.ApplicationPackage;

public class JpMain {

	public static void main(String arg[]) {
		// 
		// 日本語パッケージ用エントリーポイント
		//
		Application.getInstance().run(ApplicationPackage.Japanese, arg);
	}

}
