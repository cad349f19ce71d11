package jp.co.zenrefen.filechecker.update;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.exception.ApplicationException;

/**
 * バージョンチェックダイアログクラス生成ファクトリ.
 */
public class UpdateDialogFactory {

    /**
     * クラスのインスタンスを生成する。
     * @return UpdateDialogクラスのインスタンス
     */
    public static UpdateDialog createUpdateDialog() {
        UpdateDialog dialog = null;

        // エディション判定.
        switch (Application.getInstance().getContext().getApplicationPackage()) {

        case 0:
            dialog = new JpUpdateDialog();
            break;

        case 1:
            dialog = new GlUpdateDialog();
            break;

        default:
            throw new ApplicationException("message.error.003");
        }

        // 初期化.
        dialog.initialize();

        return dialog;
    }

}
