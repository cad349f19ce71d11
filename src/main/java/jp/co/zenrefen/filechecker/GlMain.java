/*
 * Entry point for the Global package; it passes the command-line arguments to Application.
 */
package jp.co.zenrefen.filechecker;

import jp.co.zenrefen.filechecker.constants.ApplicationPackage;

public class GlMain {

	public static void main(String arg[]) {
		// 
		// グローバルパッケージ用エントリーポイント
		//
		Application.getInstance().run(ApplicationPackage.Global, arg);
	}

}
