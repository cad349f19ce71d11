/*
 * Generates a gallery box PDF off the caller's thread, showing a wait cursor on the frame's main
 * panel until generation ends and then handing itself back to the frame.
 */
package jp.co.zenrefen.filechecker.pdfgallerybox;

import java.awt.Cursor;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.orderoptionsetting.OrderOptionSettingFrame;

public class GalleryBoxPdfOutputThread extends Thread {
    private OrderOptionSettingFrame parentWindow;
    private GalleryBoxPdfGenerator pdf;
    private String filePath;
    private GalleryBoxPdfOutputResult pdfOutputResult;

    public GalleryBoxPdfOutputThread(OrderOptionSettingFrame parentWindow,
            GalleryBoxPdfGenerator pdf, String filePath) {
        this.parentWindow = parentWindow;
        this.pdf = pdf;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        parentWindow.getMainPanel().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            pdfOutputResult = pdf.generatePdf(filePath);
        } catch (Exception e) {
            Application.getInstance().systemErrorHandler(e);
        } finally {
            parentWindow.getMainPanel().setCursor(Cursor.getDefaultCursor());
            parentWindow.onGalleryBoxPdfOutputFinished(this);
        }
    }

    /**
     * Stays null if generatePdf threw; read it from the frame's finish callback.
     */
    public GalleryBoxPdfOutputResult getPdfOutputResult() {
        return pdfOutputResult;
    }
}
