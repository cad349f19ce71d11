/*
 * Picks the update-dialog subclass for the running edition, Japanese or Global, and initializes it
 * before returning it; any other edition throws an ApplicationException.
 */
package jp.co.zenrefen.filechecker.update;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.constants.ApplicationPackage;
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

        case ApplicationPackage.Japanese:
            dialog = new JpUpdateDialog();
            break;

        case ApplicationPackage.Global:
            dialog = new GlUpdateDialog();
            break;

        default:
            throw new ApplicationException("message.error.003");
        }

        // 初期化.
        dialog.initialize();

        // Callers get a dialog whose components and current version are already set, as
        // versionCheck requires.
        return dialog;
    }

}
