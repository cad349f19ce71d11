/*
 * Runs PDF generation on its own thread, showing a wait cursor on the parent frame's main panel
 * during the call. The finally block restores the default cursor and calls onPdfOutputFinished
 * with this thread, whether generation succeeded or threw, so the parent can then read the result.
 */
package jp.co.zenrefen.filechecker.pdf;

import java.awt.Cursor;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.orderoptionsetting.OrderOptionSettingFrame;

/**
 * 発注書出力スレッド
 */
public class PdfOutputThread extends Thread {

    /** ordertoolの親画面(メイン画面) */
    private OrderOptionSettingFrame parentWindow;

    /** pdf生成クラス */
    private PdfGenerator pdf;

    /** 発注書ファイルpath */
    private String filePath;

    /** 発注書出力結果 */
    private PdfOutputResult pdfOutputResult;

    /**
     * コンストラクタ
     * 
     * @param parentWindow ordertoolの親画面(メイン画面)
     * @param pdf pdf生成クラス
     * @param filePath 発注書ファイル出力path
     */
    public PdfOutputThread(OrderOptionSettingFrame parentWindow, PdfGenerator pdf,
            String filePath) {

        // These three values are set only here and read later by run, so they must be non-null
        // before start.
        this.parentWindow = parentWindow;
        this.pdf = pdf;
        this.filePath = filePath;
    }

    /**
     * スレッド処理
     */
    public void run() {

        // ordertoolの親画面(メイン画面)に待機中のアイコンを表示
        parentWindow.getMainPanel().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Exceptions go to the system error handler instead of propagating, leaving
        // pdfOutputResult unset.
        try {

            // 発注書出力
            pdfOutputResult = pdf.generatePdf(filePath);

        } catch (Exception ex) {

            // 異常終了時はシステムエラー処理へ委譲
            Application.getInstance().systemErrorHandler(ex);

        } finally {

            // ordertoolの親画面(メイン画面)に矢印アイコン(通常のアイコン)を表示
            parentWindow.getMainPanel().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

            // PDF出力終了後処理
            parentWindow.onPdfOutputFinished(this);
        }
    }

    /**
     * 発注書出力結果取得
     * 
     * @return 発注書出力結果
     */
    public PdfOutputResult getPdfOutputResult() {

        // Returns null before run finishes or when generatePdf threw.
        return pdfOutputResult;
    }
}
