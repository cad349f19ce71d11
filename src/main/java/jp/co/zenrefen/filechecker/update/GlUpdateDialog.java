package jp.co.zenrefen.filechecker.update;

/**
 * バージョンチェックダイアログ.
 */
public class GlUpdateDialog extends UpdateDialog {

    /** serialVersionUID. */
    private static final long serialVersionUID = 1L;

}
