/*
 * Shows a dialog that compares the installed version entry for the user's area and platform with a
 * version file downloaded over HTTP, and lets the user save the newer build to a file they choose.
 * initialize must run first, because versionCheck and getUpdateFile use the components and
 * currentVersion it sets. checkNewVersion runs versionCheck quietly on the caller's thread and
 * shows the dialog only when it returns true. Whenever the window opens, windowOpened starts run()
 * on a new thread, which calls versionCheck. versionCheck stores updateVersion, which the download
 * button's handler later reads. Both network steps go through downloadFile, which turns any
 * failure into an ApplicationException.
 */
package jp.co.zenrefen.filechecker.update;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextPane;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.base.BaseDialog;
import jp.co.zenrefen.filechecker.config.VersionConfig;
import jp.co.zenrefen.filechecker.config.element.version.Version;
import jp.co.zenrefen.filechecker.context.ApplicationContext;
import jp.co.zenrefen.filechecker.exception.ApplicationException;
import jp.co.zenrefen.filechecker.util.ApplicationUtils;
import jp.co.zenrefen.filechecker.util.ScreenUtils;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.lang.StringUtils;

/**
 * バージョンチェックダイアログ.
 */
public class UpdateDialog extends BaseDialog implements Runnable {

    /** serialVersionUID. */
    private static final long serialVersionUID = 1L;


    /** 入出力バッファーサイズ. */
    private static final int IO_BUFFER_SIZE = 8192;


    /** エラーメッセージ表示フラグ. */
    private boolean showErrorMessage = true;


    /** ネットワークタイムアウト. */
    private int networkTimeout = -1;


    /** 説明. */
    protected JTextPane textAreaDescription = null;


    /** メッセージ1. */
    protected JLabel labelMessage01 = null;


    /** メッセージ2. */
    protected JLabel labelMessage02 = null;


    /** ダウンロードボタン. */
    protected JButton buttonDownload = null;


    /** 閉じるボタン. */
    protected JButton buttonClose = null;


    /** プログレスバー. */
    protected JProgressBar progressBar = null;


    /** 現在バージョン情報. */
    protected Version currentVersion = null;


    /** 現在バージョン番号. */
    protected String currentVersionNumber = "";


    /** 更新バージョン情報. */
    protected Version updateVersion = null;


    /**
     * バージョンチェック処理。
     */
    public static void checkNewVersion() {
        try {
            UpdateDialog dialog = UpdateDialogFactory.createUpdateDialog();
            // The startup check shows no error box and uses a 500 ms connection timeout, so an
            // unreachable server fails quickly without disturbing the user.
            dialog.showErrorMessage = false;
            dialog.networkTimeout = 500;
            // True only when a downloaded entry exists with a version string that differs from the
            // current one; otherwise the dialog is never made visible.
            if (dialog.versionCheck()) {
                dialog.setVisible(true);
            }
        } catch (Exception e) {
            Application.getInstance().systemErrorHandler(e);
        }
    }


    /* (非 Javadoc)
     * @see jp.co.zenrefen.filechecker.base.BaseDialog#initialize()
     */
    @Override
    public void initialize() {
        super.initialize();

        // アプリケーションコンテキストを取得します。
        ApplicationContext context = Application.getInstance().getContext();


        // 現在のバージョン.
        VersionConfig currentVersionConfig = context.getConfig().getVersionConfig();
        // May be null when the config has no entry for this area and platform; the description
        // below and versionCheck both treat null as having nothing to check.
        this.currentVersion = currentVersionConfig.getVersion(
            context.getConfig().getUserConfig().getArea(),
            context.getPlatformName());
        // Read from the config's current-version element, not from the per-area entry;
        // versionCheck compares it to the downloaded entry by string equality, so any difference,
        // older or newer, counts as an update.
        this.currentVersionNumber = currentVersionConfig.getCurrentVersion().getVersion();


        // Components are found by name in the main panel and cast, so the cast throws
        // ClassCastException if the named child has another type.
        this.textAreaDescription = (JTextPane) ScreenUtils.getChildComponent(this.getMainPanel(), "textAreaDescription");
        this.textAreaDescription.setEditable(false);
        this.textAreaDescription.setBorder(BorderFactory.createEtchedBorder());
        this.textAreaDescription.setText((this.currentVersion == null) ? "" : this.currentVersion.getDescription());


        this.labelMessage01 = (JLabel) ScreenUtils.getChildComponent(this.getMainPanel(), "labelMessage01");
        this.labelMessage02 = (JLabel) ScreenUtils.getChildComponent(this.getMainPanel(), "labelMessage02");


        this.buttonDownload = (JButton) ScreenUtils.getChildComponent(this.getMainPanel(), "buttonDownload");
        this.buttonClose = (JButton) ScreenUtils.getChildComponent(this.getMainPanel(), "buttonClose");


        // Download stays hidden and disabled until versionCheck finds an update; Close stays
        // disabled until versionCheck finishes or returns early, so the dialog cannot be closed
        // mid-check through this button.
        this.buttonDownload.setVisible(false);
        this.buttonDownload.setEnabled(false);
        this.buttonDownload.setText(ApplicationUtils.getMessage("message.V102.label.download"));
        this.buttonClose.setEnabled(false);
        this.buttonClose.setText(ApplicationUtils.getMessage("message.common.close"));


        // The bar starts hidden and is given its bounds later, in versionCheck and getUpdateFile.
        this.progressBar = new JProgressBar();
        this.getMainPanel().add(this.progressBar);
        this.progressBar.setVisible(false);
        this.getMainPanel().add(this.progressBar);
    }


    /* (非 Javadoc)
     * @see jp.co.zenrefen.filechecker.base.BaseDialog#getScreenName()
     */
    @Override
    public String getScreenName() {
        // Screen id that matches the "message.V102" prefix of the message keys used in this class.
        return "V102";
    }


    /* (非 Javadoc)
     * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
     */
    @Override
    public void windowOpened(WindowEvent e) {
        // The check runs on a new thread so the HTTP wait does not block the event thread; that
        // thread then updates the Swing components directly.
        try {
            super.windowOpened(e);

            // 最前面表示を解除します。
            this.setAlwaysOnTop(false);

            // バージョンチェック処理を開始.
            new Thread(this).start();

        } catch (Exception ex) {
            Application.getInstance().systemErrorHandler(ex);
        }
    }


    /* (非 Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        try {

            // EventSourceがComponentの場合だけ。
            if (!(e.getSource() instanceof Component)) {
                return;
            }

            Component sender = (Component) e.getSource();

            // The sender is compared by identity with the buttons fetched in initialize.
            if (sender == this.buttonDownload) {

                // Runs on the event thread, so the save dialog and the whole download finish
                // before this handler returns; failures reach the error handler below.
                this.getUpdateFile();

            } else if (sender == this.buttonClose) {

                this.dispose();
            }

        } catch (Exception ex) {
            Application.getInstance().systemErrorHandler(ex);
        }
    }


    /* (非 Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        try {

            // バージョンチェック.
            this.versionCheck();

        } catch (Exception e) {
            // versionCheck catches its own errors inside its try, so this mainly sees failures
            // from the steps before that block, such as setting up the progress bar.
            Application.getInstance().systemErrorHandler(e);
        }
    }


    /**
     * バージョンチェック.
     * @return バージョンチェック結果
     * @throws Exception 処理エラー
     */
    @SuppressWarnings("resource")
    protected boolean versionCheck() throws Exception {

        // Stays false unless a differing update entry is found; every early exit returns it as
        // false.
        boolean result = false;

        // With no current entry there is nothing to compare, so no network access happens; only
        // Close is enabled.
        if (this.currentVersion == null) {
            this.buttonClose.setEnabled(true);
            return result;
        }

        // プログレスバーを全面に.
        this.progressBar.setBounds(0, this.getMainPanel().getHeight() - 20, this.getMainPanel().getWidth(), 20);
        // Indeterminate because the size of the download is not known in advance.
        this.progressBar.setVisible(true);
        this.progressBar.setIndeterminate(true);

        this.getMainPanel().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {

            // アプリケーションコンテキストを取得します。
            ApplicationContext context = Application.getInstance().getContext();


            // バージョンチェック情報を取得します。
            String updateVersionConfigUrl = this.currentVersion.getUpdateUrl();

            // テンポラリファイルを作成し、UPDTE設定情報ファイルを作成します。
            File tempUpdateInfoFile = File.createTempFile("jp.co.zenrefen.filechecker.", null);
            // The temp file is deleted in the finally block whether the download or the load
            // succeeds or fails.
            try {

                // テンポラリファイルにバージョンチェック情報をダウンロードします。
                OutputStream updateVersionConfigOutStream = new FileOutputStream(tempUpdateInfoFile);
                try {
                    this.downloadFile(updateVersionConfigUrl, updateVersionConfigOutStream);
                } finally {
                    // Closed before load so that all downloaded bytes are written to the file
                    // before it is read.
                    updateVersionConfigOutStream.close();
                }


                // 設定情報を外部ファイルから読み込みます。
                VersionConfig updateVersionConfig = new VersionConfig();
                updateVersionConfig.load(tempUpdateInfoFile);
                // Looked up with the same area and platform keys as currentVersion, so the two
                // entries are comparable; null when the downloaded file has no such entry.
                this.updateVersion = updateVersionConfig.getVersion(
                    context.getConfig().getUserConfig().getArea(),
                    context.getPlatformName());


            } finally {
                tempUpdateInfoFile.delete();
            }

            // 更新の必要の有無(領域とプラットフォームの更新情報が無い場合は更新なし).
            if (this.updateVersion != null && !this.currentVersionNumber.equals(this.updateVersion.getVersion())) {
                // Example: current "1.0" and downloaded "1.1" show the new description, a message
                // carrying both numbers, and the Download button.
                this.textAreaDescription.setText(this.updateVersion.getDescription());
                this.labelMessage01.setText(ApplicationUtils.getMessage("message.V102.label.message01.01"));
                this.labelMessage02.setText(ApplicationUtils.getMessage(
                    "message.V102.label.message02.01",
                    new Object[] { this.currentVersionNumber, this.updateVersion.getVersion() }));

                // Centered horizontally: a 400 px panel and a 120 px button give x = 200 - 60 =
                // 140; y sits 20 px below the bottom of the second label.
                this.buttonDownload.setLocation(
                    this.getMainPanel().getWidth() / 2 - this.buttonDownload.getWidth() / 2,
                    this.labelMessage02.getLocation().y + this.labelMessage02.getHeight() + 20);
                this.buttonDownload.setVisible(true);
                this.buttonDownload.setEnabled(true);
                result = true;
            } else {
                // No entry for this area and platform, or the same version: only the current
                // number is reported and result stays false.
                this.labelMessage01.setText(ApplicationUtils.getMessage("message.V102.label.message01.02"));
                this.labelMessage02.setText(ApplicationUtils.getMessage(
                    "message.V102.label.message02.02",
                    new Object[] { this.currentVersionNumber }));
            }

        } catch (ApplicationException ae) {

            ae.printStackTrace();

            // On the quiet startup path no message box appears, but the dialog is disposed either
            // way.
            if (this.showErrorMessage) {
                JOptionPane.showMessageDialog(this, ApplicationUtils.getMessage(ae.getMessageId(), null));
            }
            this.dispose();

            return result;

        } catch (Exception e) {
            // Other exceptions go to the global handler and leave the dialog open.
            Application.getInstance().systemErrorHandler(e);
            return result;
        } finally {
            // Runs on every exit, including the returns in the catch blocks, so the cursor is
            // restored and Close is always enabled.
            this.progressBar.setIndeterminate(false);
            this.getMainPanel().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            this.buttonClose.setEnabled(true);
        }

        return result;
    }


    /**
     * アップデート用ファイル取得処理.
     * @throws Exception 取得処理エラー
     */
    @SuppressWarnings("resource")
    private void getUpdateFile() throws Exception {

        // Non-null here, because Download is enabled only after versionCheck has set updateVersion
        // to a differing entry.
        String updateFileUrl = this.updateVersion.getDownloadUrl();

        FileDialog fileChooser = new FileDialog((Frame) this.getParent(), "", FileDialog.SAVE);
        String fileName = this.updateVersion.getDownloadUrl();
        // Taken from the full URL before it is trimmed, and used below to force the saved name to
        // keep the same extension.
        String extension = this.getExtension(fileName);
        if (fileName != null && fileName.indexOf("/") >= 0) {
            // Suggests the last path segment as the file name: ".../dl/app-1.1.zip" gives
            // "app-1.1.zip".
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
            fileChooser.setFile(fileName);
        }
        fileChooser.setVisible(true);

        String fileChooserFileName = fileChooser.getFile();
        // getFile returns null when the user cancels, and isBlank treats that like a blank name,
        // so nothing is downloaded.
        if (!StringUtils.isBlank(fileChooserFileName)) {

            // 拡張子チェック.
            if (!extension.equals(this.getExtension(fileChooserFileName))) {
                // With a ".zip" URL, "update" becomes "update.zip" and "update.txt" becomes
                // "update.txt.zip"; a matching name is left as is.
                fileChooserFileName = fileChooserFileName + extension;
            }

            try {

                this.progressBar.setVisible(true);
                this.getMainPanel().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // The output file is opened, creating or truncating it, before any bytes are
                // requested.
                FileOutputStream updateFileOutStream = new FileOutputStream(
                    fileChooser.getDirectory() + fileChooserFileName);

                try {
                    // プログレスバーを全面に.
                    this.progressBar.setBounds(0, this.getMainPanel().getHeight() - 20, this.getMainPanel().getWidth(), 20);
                    this.progressBar.setVisible(true);
                    this.progressBar.setIndeterminate(true);

                    this.getMainPanel().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    try {

                        // Any failure here arrives as an ApplicationException and propagates to
                        // actionPerformed after the finally blocks reset the bar and cursor.
                        this.downloadFile(updateFileUrl, updateFileOutStream);

                    } finally {
                        this.progressBar.setIndeterminate(false);
                        this.getMainPanel().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }

                } finally {
                    // Closed even when the download fails; downloadFile itself never closes the
                    // stream it is given.
                    updateFileOutStream.close();
                }

            } finally {
                // Outermost cleanup hides the bar on every exit from the download attempt.
                this.progressBar.setVisible(false);
                this.getMainPanel().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

        }
    }


    /**
     * ファイル名の拡張子を取得する。
     * @param fileName ファイル名
     * @return 拡張子(ドットを含む。無い場合は空文字)
     */
    private String getExtension(String fileName) {
        String extension = "";
        // Example: "a/b.zip" gives ".zip"; "dir.v1/file" gives "" because the last dot comes
        // before the last slash; "file" gives "" because -1 is not greater than -1.
        int extensionIndex = fileName.lastIndexOf(".");
        if (extensionIndex > fileName.lastIndexOf("/")) {
            extension = fileName.substring(extensionIndex);
        }
        return extension;
    }


    /**
     * ファイルのダウンロード.
     * @param url URL
     * @param outStream ダウンロードファイルを出力するストリーム
     * @throws InterruptedException 割り込みエラー
     */
    private void downloadFile(String url, OutputStream outStream) throws InterruptedException {

        // 接続情報のインスタンスです。
        HttpConnectionManagerParams params = new HttpConnectionManagerParams();

        // 上記接続情報インスタンスにタイムアウトを設定します。
        if (this.networkTimeout != -1) {
            // Only checkNewVersion sets a timeout; otherwise the library's default connection
            // timeout applies.
            params.setConnectionTimeout(this.networkTimeout);
        }

        // 接続情報を保持するインスタンスを生成します。
        HttpConnectionManager manager = new SimpleHttpConnectionManager();

        // 接続情報を保持するインスタンスに接続情報を設定します。
        manager.setParams(params);

        // インスタンスを生成します。
        HttpClient httpClient = new HttpClient(manager);

        // オブジェクトを生成します。
        HttpMethod getMethod = new GetMethod(url);
        try {

            // HttpClientを実行し、実行後のステータスコートを取得します。
            int status = httpClient.executeMethod(getMethod);

            // 応答コード(ステータス)が正常以外の場合は、例外が発生します。
            if (status != HttpStatus.SC_OK) {
                // Any status other than 200, such as 404, becomes an exception that the catch
                // below rewraps.
                throw new RuntimeException("HTTP Client Error. " + status);
            }

            // 応答結果を取得します。
            InputStream inStream = getMethod.getResponseBodyAsStream();

            // バイナリデータを書き込みます。
            byte[] buffer = new byte[IO_BUFFER_SIZE];
            int size;
            // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
            while ((size = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, size);
            }

        } catch (Exception e) {

            // 例外を発生させます。
            ApplicationException exception = new ApplicationException("message.error.108");
            // Every failure, including the status check above, reaches callers as this
            // ApplicationException with the original as its cause; this is what versionCheck's
            // ApplicationException branch handles.
            exception.setCause(e);
            throw exception;

        } finally {

            // コネクションを解放します。
            getMethod.releaseConnection();
        }
    }

}
