/*
 * Builds the Japanese version of the order option confirmation sheet PDF by filling in the
 * encoding, font, metadata, page content and file-name hooks of PdfGenerator. The constructor
 * fixes Shift_JIS as the byte encoding for page content, and the font objects written by
 * objectFont are referenced by number from bg_font in getPageFontDefinition and setParent, so
 * their count and order must stay in step. addOrderSheet gathers label/value rows into a table and
 * then turns them into PDF text and line operators. When the product's itemNameGLCharacterCode
 * attribute is set, the product name is drawn separately with the Helvetica font and appended as
 * ISO-8859-1 bytes after the Shift_JIS body.
 */
package jp.co.zenrefen.filechecker.pdf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.config.element.product.OrderOption;
import jp.co.zenrefen.filechecker.config.element.product.Spec;
import jp.co.zenrefen.filechecker.config.element.screeen.Screen;
import jp.co.zenrefen.filechecker.context.ApplicationContext;
import jp.co.zenrefen.filechecker.datacheck.CheckFileInfo;
import jp.co.zenrefen.filechecker.util.ApplicationUtils;
import jp.co.zenrefen.filechecker.util.AttributeUtils;

import org.apache.velocity.VelocityContext;

/**
 * 入稿オプション確認シートpdf生成
 */
public class JpPdfGenerator extends PdfGenerator {

    /**
     * コンストラクタ
     * 
     * @param detectedSpec 指定発注内容の発注情報
     * @param checkFileInfo 全ファイルの解析結果
     * @param inputMap 発注入力内容
     * @param nowDate システム日付
     */
    public JpPdfGenerator(Spec detectedSpec, CheckFileInfo[] checkFileInfo, Map inputMap,
            Date nowDate) {

        // The parent constructor keeps the spec, file results, input map and date that the later
        // hooks read as detectedSpec, inputMap and nowDate.
        super(detectedSpec, checkFileInfo, inputMap, nowDate);

        // Every getBytes(pdfCharsetName) in addOrderSheet uses this, so Japanese labels become the
        // Shift_JIS codes that the 90pv-RKSJ-H encoding of font F0 expects.
        pdfCharsetName = "Shift_JIS";
    }

    /**
     * 親ノード番号設定
     */
    protected void setParent() {

        // 日本語フォント設定
        parent = bg_font + 4;
    }

    /**
     * pdf内のフォント定義内容取得
     * 
     * @return pdf内のフォント定義内容
     */
    protected String getPageFontDefinition() {

        // F0 is the first font object and F1 the fourth, so with bg_font 10 this yields "/F0 10 0
        // R /F1 13 0 R"; inserting or removing an object in objectFont breaks the F1 reference.
        String pageFont = "/Font << /F0 " + bg_font + " 0 R /F1 " + (bg_font + 3) + " 0 R>>\r";

        return pageFont;
    }

    /**
     * フォント用オブジェクト作成
     * 
     * @throws IOException IO例外
     */
    protected void objectFont() throws IOException {

        // フォント指定
        objectBegin();
        // The first object is the Type0 Japanese font; its DescendantFonts uses objCount + 1,
        // which assumes objCount is the number of the object just begun, so the CID font must be
        // written next.
        StringBuffer buf = new StringBuffer();
        buf.append("<<\r");
        buf.append("/Type /Font\r/");
        buf.append("Subtype /Type0\r");
        buf.append("/BaseFont /HeiseiKakuGo-W5\r");
        buf.append("/Encoding /90pv-RKSJ-H\r");
        buf.append("/DescendantFonts [ " + (objCount + 1) + " 0 R ]\r>>");
        objectOut(buf.toString());
        objectEnd();

        // フォント設定2
        objectBegin();
        // The descendant CIDFontType2 again points forward with objCount + 1 to the descriptor
        // written right after it; CIDs not covered by the /W array take the /DW width of 1000.
        objectOut("<<\r/Type /Font"
                + "\r/Subtype /CIDFontType2\r/BaseFont /HeiseiKakuGo-W5\r/FontDescriptor "
                + (objCount + 1)
                + " 0 R\r"
                + "/CIDSystemInfo << /Registry (Adobe)/Ordering (Japan1)/Supplement 1 >>\r/DW 1000 "
                + "/W [ "
                + "1 [ 278 278 279 686 596 799 717 153 363 373 494 744 268 578 258 566 556 556 556 556 "
                + "556 556 556 556 556 556 273 260 628 544 599 626 825 699 667 722 722 647 631 778 "
                + "722 278 500 687 586 823 722 768 667 778 692 647 650 722 677 874 667 667 611 357 "
                + "748 328 469 500 313 561 566 520 556 546 388 586 556 222 262 530 212 853 556 546 "
                + "556 556 393 451 378 566 538 782 572 510 500 354 250 334 761 ] "
                + "231 325 500 326 389 500 97 [542] 152 [737] 152 [1000] "
                + "124 [1000] ]\r" + ">>");
        objectEnd();

        // フォント詳細
        objectBegin();
        // Third object: the font descriptor for the Japanese font, closing the chain Type0,
        // CIDFont, descriptor.
        objectOut("<<\r"
                + "/Type /FontDescriptor\r"
                + "/Ascent 861\r"
                + "/CapHeight 718\r"
                + "/Descent -139\r"
                + "/Flags 4\r"
                + "/FontBBox [ -250 -139 1000 861 ]\r"
                + "/FontName /HeiseiKakuGo-W5\r"
                + "/ItalicAngle 0\r"
                + "/StemV 93\r"
                + "/XHeight 500 /StemH 93 /Style << /Panose <0801020B0600000000000000>>>\r" + ">>");
        objectEnd();

        // 標準フォント指定
        objectBegin();
        // Fourth object, reached as F1 at bg_font + 3: plain Helvetica with WinAnsiEncoding, used
        // only for the GL product name written as ISO-8859-1 bytes.
        buf = new StringBuffer();
        buf.append("<<\r");
        buf.append("/Type /Font\r/");
        buf.append("Subtype /Type1\r");
        buf.append("/BaseFont /Helvetica\r");
        buf.append("/Encoding /WinAnsiEncoding\r");
        buf.append(">>\r");
        objectOut(buf.toString());
        objectEnd();
    }

    /**
     * メタデータ項目値設定
     * 
     * @param context テンプレートへ渡す設定値格納コンテキスト
     * @throws UnsupportedEncodingException エンコード不正
     */
    protected void setMetaDataValue(VelocityContext context) throws UnsupportedEncodingException {

        // Keys of this map are option keys that are also looked up in inputMap; values are the
        // OrderOption definitions.
        Map orderOptionSet = detectedSpec.getParentVariation().getParentProduct()
                .getOrderOptionSet();

        // Each value goes through escapeXmlStr because the context feeds an XML metadata template.
        context.put("madeby", escapeXmlStr(Application.getInstance().getContext()
                .getMadeByIdentifier()));
        context.put("version", escapeXmlStr(version));
        context.put("country", escapeXmlStr("JP"));
        context.put("os", escapeXmlStr(System.getProperty("os.name")));
        context.put("customerId", escapeXmlStr(inputMap.get("customerId")));

        String key;
        // The put call sits in the update clause, so it runs after the body has read the next key;
        // an empty option set makes no calls.
        for (Iterator iterator = orderOptionSet.keySet().iterator(); iterator.hasNext(); putFiveOptionValue(
                context, key, (OrderOption) orderOptionSet.get(key), (String) inputMap.get(key))) {

            key = (String) iterator.next();

        }
    }

    /**
     * 発注書出力
     * 
     * @throws IOException IO例外
     */
    protected void addOrderSheet() throws IOException {

        // Layout coordinates come from screen P100 for the user's locale and platform, and are
        // pasted as text into PDF operators; lineStartX and itemX must be plain integers because
        // the GL branch parses them.
        ApplicationContext context = Application.getInstance().getContext();

        String screenLang = context.getConfig().getUserConfig().getLocaleName();
        Screen screen = context.getConfig().getScreenConfig().getLanguage(screenLang).getScreen(
                "P100", context.getPlatformName());

        String titleStartX = AttributeUtils.getAttributeValue(screen.getAttributeSet(), "titleStartX");
        String titleLineStartX = AttributeUtils.getAttributeValue(screen.getAttributeSet(), "titleLineStartX");
        String titleLineEndX = AttributeUtils.getAttributeValue(screen.getAttributeSet(), "titleLineEndX");
        String lineStartX = AttributeUtils.getAttributeValue(screen.getAttributeSet(), "lineStartX");
        String lineEndX = AttributeUtils.getAttributeValue(screen.getAttributeSet(), "lineEndX");
        String itemX = AttributeUtils.getAttributeValue(screen.getAttributeSet(), "itemX");
        String corporateNameX = AttributeUtils.getAttributeValue(screen.getAttributeSet(), "corporateNameX");

        // The row counter is a field shared with getDynamicOrderOptionItems, so it is reset here
        // before row 0 is filled.
        orderOptionCount = 0;

        StringBuffer buf = new StringBuffer();

        // The first line sits 25 units below textY, and intValue drops any fraction.
        Double yStart = new Double(textY - 25);

        int y = yStart.intValue();

        // substring(0, 1) needs a non-empty os.name; the initial is added upper-case to the title
        // and lower-case to the tool information row.
        String osInitialCharacter = System.getProperty("os.name").substring(0, 1);

        // Dots are stripped from the version, so "1.2.3" becomes "123" in the first title.
        String orderSheetTitle1 = ApplicationUtils.getMessage("message.pdf.title1", new Object[] {
                version.replaceAll("\\.", ""), osInitialCharacter.toUpperCase() });
        String orderSheetTitle2 = ApplicationUtils.getMessage("message.pdf.title2");
        String orderSheetTitle3 = ApplicationUtils.getMessage("message.pdf.title3");

        // 作成元情報
        buf.append("BT /F0 6 Tf " + lineStartX + " ").append(String.valueOf(y)).append(
                " Td (" + orderSheetTitle1 + ") Tj " + corporateNameX + " 0 Td (" + orderSheetTitle2
                        + ") Tj ET\r");

        // Moves down 44 units to the band framed by the two title lines.
        y -= 44;

        // Colour components print with three decimals, so 0.5 becomes "0.500".
        DecimalFormat dformat = new DecimalFormat();
        dformat.setDecimalFormatSymbols(decimalFormatSymbols);
        dformat.applyPattern("0.000");

        // A 3-unit stroke in the order line colour draws rules 12 units below and 20 above the
        // title baseline; "0 g" then restores black fill for the text.
        buf.append("3 w ");
        buf.append(dformat.format(ORDER_LINE_COLOR_RED)).append(" ");
        buf.append(dformat.format(ORDER_LINE_COLOR_GREEN)).append(" ");
        buf.append(dformat.format(ORDER_LINE_COLOR_BLUE));
        buf.append(" RG " + titleLineStartX + " ").append(String.valueOf(y - 12)).append(
                " m " + titleLineEndX + " ").append(String.valueOf(y - 12)).append(" l S");

        buf.append(" " + titleLineStartX + " ").append(String.valueOf(y + 20)).append(
                " m " + titleLineEndX + " ").append(String.valueOf(y + 20)).append(" l S 0 g\r");

        // 発注入力画面タイトル
        buf.append("BT /F0 12 Tf " + titleStartX + " ").append(String.valueOf(y)).append(
                " Td (" + orderSheetTitle3 + ") Tj ET\r");

        // Each row holds label, value and an optional key in column 2 that marks the product name
        // row; a null label ends drawing, and more than 50 rows would throw
        // ArrayIndexOutOfBoundsException.
        String[][] pdfOutputValue = new String[50][3];

        // お客様番号
        pdfOutputValue[orderOptionCount][0] = ApplicationUtils
                .getMessage("message.V101.label.customerId");
        // The post-increment comes after both cells of the row are set, so label and value share
        // one row.
        pdfOutputValue[orderOptionCount++][1] = (String) inputMap.get("customerId");
        // お客様名
        pdfOutputValue[orderOptionCount][0] = ApplicationUtils
                .getMessage("message.V101.label.customerName");
        pdfOutputValue[orderOptionCount++][1] = (String) inputMap.get("customerName");
        // お客様電話番号
        pdfOutputValue[orderOptionCount][0] = ApplicationUtils
                .getMessage("message.V101.label.telephone");
        pdfOutputValue[orderOptionCount++][1] = (String) inputMap.get("customerTel");

        // ‐（ハイフン）
        pdfOutputValue[orderOptionCount++][0] = "-";

        // The returned array replaces the local one, and the separator below goes at whatever row
        // orderOptionCount now points to.
        pdfOutputValue = getDynamicOrderOptionItems(pdfOutputValue);
        pdfOutputValue[orderOptionCount++][0] = "-";

        // データチェックツールの情報取得
        pdfOutputValue[orderOptionCount][0] = ApplicationUtils.getMessage("message.pdf.made");
        pdfOutputValue[orderOptionCount++][1] = ApplicationUtils.getMessage("message.pdf.title4",
                new Object[] { version, osInitialCharacter.toLowerCase() });
        // 作成時刻
        pdfOutputValue[orderOptionCount][0] = ApplicationUtils.getMessage("message.pdf.time");
        // The creation time row uses the system date passed to the constructor, not the current
        // clock.
        SimpleDateFormat datef = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        pdfOutputValue[orderOptionCount++][1] = datef.format(nowDate);

        // The first data row starts 50 units below the title.
        y -= 50;
        StringBuffer glProductNameBuf = new StringBuffer();
        int productName_y = 0;
        String glProductName = "";
        // Rows are 18 units apart; a "-" row raises y by 3 first, so with y 500 the rule is drawn
        // at 503 and the next row at 485.
        for (int i = 0; i < pdfOutputValue.length; i++) {

            if (pdfOutputValue[i][0] == null) {

                break;

            } else if ("-".equals(pdfOutputValue[i][0])) {

                y += 3;
                buf.append("0 w ");
                buf.append(dformat.format(ORDER_LINE_COLOR_RED)).append(" ");
                buf.append(dformat.format(ORDER_LINE_COLOR_GREEN)).append(" ");
                buf.append(dformat.format(ORDER_LINE_COLOR_BLUE));
                buf.append(" RG " + lineStartX + " ").append(String.valueOf(y)).append(
                        " m " + lineEndX + " ").append(String.valueOf(y)).append(" l S 0 g\r");

            } else if (pdfOutputValue[i][2] != null && (("productName").equals(pdfOutputValue[i][2]) && isItemNameGL())) {
                // GL品名の表示
                buf.append("BT /F0 10 Tf " + lineStartX + " ").append(String.valueOf(y)).append(
                        " Td (").append(getPdfOutputText(pdfOutputValue[i][0]))
                        .append(") Tj" + " ET\r");

                // Only the label is drawn here; its y and value are kept for the F1 text written
                // after the loop, and a later productName row would overwrite them.
                productName_y = y;
                glProductName = pdfOutputValue[i][1];
            } else {

                buf.append("BT /F0 10 Tf " + lineStartX + " ").append(String.valueOf(y)).append(
                        " Td (").append(getPdfOutputText(pdfOutputValue[i][0]))
                        .append(") Tj " + itemX + " 0 Td (").append(
                                getPdfOutputText(pdfOutputValue[i][1])).append(") Tj ET\r");

            }

            y -= 18;
        }

        // Td moves are relative, so the value column sits at lineStartX + itemX, e.g. 50 + 150 =
        // 200, matching the x of values drawn by the loop.
        if (isItemNameGL()) {
            glProductNameBuf
                    .append("BT /F1 10 Tf " + (Integer.parseInt(lineStartX) + Integer.parseInt(itemX)) + " ").append(String.valueOf(productName_y)).append(
                            " Td (").append(getPdfOutputTextGlFont(glProductName)).append(") Tj ET\r");

            // The stream mixes two encodings, so /Length is the sum of both byte counts, e.g. 1200
            // Shift_JIS bytes plus 60 ISO-8859-1 bytes gives 1260.
            byte[] bodyBytes = buf.toString().getBytes(pdfCharsetName);
            int bodyLength = buf.toString().getBytes(pdfCharsetName).length;
            byte[] glBytes = glProductNameBuf.toString().getBytes("ISO-8859-1");
            int glLength = glProductNameBuf.toString().getBytes("ISO-8859-1").length;
            int totalLength = bodyLength + glLength;
            StringBuffer streamHeader;
            streamHeader = new StringBuffer("<< /Length ").append(totalLength).append(" >>");

            objectStreamForGlProductName(streamHeader, bodyBytes, glBytes, totalLength);

        } else {
            StringBuffer streamHeader;
            // The length is counted in Shift_JIS bytes, not characters, because Japanese
            // characters take two bytes each.
            streamHeader = new StringBuffer("<< /Length ").append(
                    buf.toString().getBytes(pdfCharsetName).length).append(" >>");

            objectStream(streamHeader, buf.toString().getBytes(pdfCharsetName), buf.toString()
                    .getBytes(pdfCharsetName).length);
        }
    }

    /**
     * pdfファイル名称生成
     * 
     * @param userId ユーザID
     * @return pdfファイル名称
     */
    public String getPdfFileName(String userId) {

        // The name is the user id, a hyphen, then nowDate as yyMMdd-HHmmss.
        SimpleDateFormat datef = new SimpleDateFormat("yyMMdd-HHmmss");

        StringBuffer fileName = new StringBuffer();

        // A null argument falls back to the user id stored in the user configuration.
        if (userId == null) {

            userId = Application.getInstance().getContext().getConfig().getUserConfig()
                    .getUserId();

        }

        fileName.append(userId);

        fileName.append("-");
        fileName.append(datef.format(nowDate));

        // Windowsでは拡張子を追加
        if (Application.getInstance().getContext().getPlatformName().equals("windows")) {

            // Platforms other than windows and mac os x get no extension.
            fileName.append(".pdf");

        } else if (Application.getInstance().getContext().getPlatformName().equals("mac os x")) {

            // OS X 10.8以外では拡張子を追加する
            String osVersion = System.getProperty("os.version").toLowerCase();
            // This is a substring test, so any os.version containing "10.8" leaves the name
            // without ".pdf".
            if (osVersion.indexOf("10.8") == -1) {
                fileName.append(".pdf");
            }

        }

        return fileName.toString();
    }

    /**
     * True only when the product's itemNameGLCharacterCode attribute reads as true; it chooses
     * both the row handling and the stream layout in addOrderSheet.
     */
    private boolean isItemNameGL () {
        if (AttributeUtils.getAttributeValueAsBoolean(detectedSpec.getParentVariation().getParentProduct().getAttributeSet(), "itemNameGLCharacterCode")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * GL内容出力
     * 
     * @param text Text
     * @return 处理后的Text
     * 
     * @throws IOException IOException
     */
    protected String getPdfOutputTextGlFont(String text) throws IOException {
        // ISO-8859-1 maps each character to one byte, and characters outside that range become '?'
        // in getBytes.
        String enc = "ISO-8859-1";
        if (text == null || "".equals(text)) {
            return "";
        }
        ByteArrayInputStream byteInput = new ByteArrayInputStream(text.getBytes(enc));
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        int c;
        while ((c = byteInput.read()) != -1) {
            // Backslash and parentheses would end or alter a PDF literal string, so each gets a
            // preceding backslash, e.g. "A(B)" becomes "A\(B\)".
            if (c == '\\' || c == '(' || c == ')') {
                byteOutput.write('\\');
            }

            byteOutput.write(c);
        }
        // Decoding with the same charset turns each byte back into one character, so the later
        // ISO-8859-1 byte count equals the string length.
        String escapeString = byteOutput.toString(enc);
        return escapeString;
    }
}
