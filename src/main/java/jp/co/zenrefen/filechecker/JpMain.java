package jp.co.zenrefen.filechecker;

public class JpMain {

	public static void main(String arg[]) {
		// 
		// 日本語パッケージ用エントリーポイント
		//
		Application.getInstance().run(0, arg);
	}

}
