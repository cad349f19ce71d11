package jp.co.zenrefen.filechecker.pdfgallerybox;

import jp.co.zenrefen.filechecker.pdf.PdfOutputResult;

/**
 * 発注書出力結果（ギャラリーボックス版）
 */
public class GalleryBoxPdfOutputResult extends PdfOutputResult {

}
