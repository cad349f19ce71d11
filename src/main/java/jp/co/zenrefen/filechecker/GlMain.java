package jp.co.zenrefen.filechecker;

public class GlMain {

	public static void main(String arg[]) {
		// 
		// グローバルパッケージ用エントリーポイント
		//
		Application.getInstance().run(1, arg);
	}

}
