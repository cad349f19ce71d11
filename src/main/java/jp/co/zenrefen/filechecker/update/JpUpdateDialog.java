package jp.co.zenrefen.filechecker.update;

/**
 * バージョンチェックダイアログ.
 */
public class JpUpdateDialog extends UpdateDialog {

    /** serialVersionUID. */
    private static final long serialVersionUID = 1L;

}
