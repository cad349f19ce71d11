/*
 * Builds the global-package order sheet PDF by overriding the font, resource, metadata and
 * page-content hooks of PdfGenerator. The constructor takes the country part of the user's locale
 * name and uses it to pick the byte encodings. Each later method branches on that country: for CN
 * or TW it writes and uses a second CJK font, F1, and otherwise only the Helvetica font, F0.
 * addOrderSheet reads layout coordinates from the P100 screen attributes and fills a table of
 * label and value rows. It then turns the rows into one PDF content stream, escaping each cell
 * through getPdfOutputText.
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
import java.util.Locale;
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
 *　発注書生成処理（グローバル）。
 * <br>
 */
public class GlPdfGenerator extends PdfGenerator{

  /**
   * 地域
   */
  private String localeCountry = "";

  /**
   * エンコード名
   */
  String enc = "";

  /**
   * コンストラクター。
   * @param detectedSpec 商品仕様
   * @param checkFileInfo チェックファイル情報
   * @param inputMap 入力値マップ
   * @param nowDate 作成日時
   */
  public GlPdfGenerator(Spec detectedSpec, CheckFileInfo[] checkFileInfo, Map inputMap, Date nowDate){
    // The base constructor runs first, so detectedSpec, inputMap and nowDate are set before the
    // locale-dependent fields below are chosen.
    super(detectedSpec, checkFileInfo, inputMap, nowDate);
    // Splits the locale name on the underscore. For example "zh_CN" gives localeCountry "CN",
    // while a name with no underscore such as "en" leaves localeCountry empty, which selects the
    // Latin branches everywhere.
    String[] locale = Application.getInstance().getContext()
    .getConfig().getUserConfig().getLocaleName().split("_");
    // Only the second part is kept; a third part, such as a variant, is ignored.
    if(locale.length > 1){
      localeCountry = locale[1];
    }
    
    // 出力するPDFファイルの文字コード
    pdfCharsetName = "ISO-8859-1";
    // PDFファイルの文字コードが中国の文字コードの場合
    if (Locale.CHINA.getCountry().equals(localeCountry)) {
      // With Cp936, CJK text keeps its double-byte form when the content stream is encoded instead
      // of being lost in ISO-8859-1.
      pdfCharsetName = "Cp936";
    // PDFファイルの文字コードが台湾の文字コードの場合
    } else if (Locale.TAIWAN.getCountry().equals(localeCountry)) {
      // Cp950 plays the same role for TW as Cp936 does for CN.
      pdfCharsetName = "Cp950";
    }
    // enc follows exactly the same rules as pdfCharsetName, so stream bytes and the stream length
    // computed in addOrderSheet come from the same charset.
    enc ="ISO-8859-1";
    
    // 中国語の場合PDFの出力はCp936を使用しています
    if (Locale.CHINA.getCountry().equals(localeCountry)) {
      enc ="Cp936";
      // 台湾語の場合PDFの出力はCp950を使用しています
    } else if(Locale.TAIWAN.getCountry().equals(localeCountry)){
      enc ="Cp950";
    }
    
  }
  
  /**
   * 各pdfオブジェクトの親を設定
   */
  
  protected void setParent() {
  // PDFファイルの文字コードが中国語の文字コードの場合
    if (Locale.CHINA.getCountry().equals(localeCountry)) {
      // parent is placed just past the font objects: objectFont writes one object for Helvetica,
      // plus three more for CN or TW, giving offsets of 4 and 1 from bg_font.
      parent = bg_font + 4;
      // PDFファイルの文字コードが台湾の文字コードの場合
    }else if (Locale.TAIWAN.getCountry().equals(localeCountry)) {
      parent = bg_font + 4;
    } else {
      // Non-CJK locales have only the single Helvetica font object.
      parent = bg_font + 1;
    }
  }

  /**
   * pdfのリソースにフォントを設定
   */
  
  protected String getPageFontDefinition(){
    // bg_font is referenced as F0, the Helvetica object that objectFont writes first.
    String pageFont = "/Font << /F0 " + bg_font + " 0 R >>\r";
    // チェックするプロダクトが中国語の場合
    if (Locale.CHINA.getCountry().equals(localeCountry)) {
      // F1 refers to the Type0 font object written immediately after Helvetica, at bg_font + 1.
      pageFont = "/Font << /F0 " + bg_font + " 0 R " + "/F1 "+ (bg_font + 1) + " 0 R>>\r" ;
      // チェックするプロダクトが台湾の場合
    } else if (Locale.TAIWAN.getCountry().equals(localeCountry)) {
      pageFont = "/Font << /F0 " + bg_font + " 0 R " + "/F1 "+ (bg_font + 1) + " 0 R>>\r" ;
    }
    return pageFont;
  }

  /**
   * フォントオブジェクトを出力します。
   */
  
  protected void objectFont() throws IOException {
    // Writes one object per objectBegin/objectEnd pair. Helvetica must come first, because
    // getPageFontDefinition and setParent count objects from bg_font.
    StringBuffer buf = null;
    // フォントの情報を出力します
    objectBegin();
    buf = new StringBuffer();
    buf.append("<<\r");
    buf.append("/Type /Font\r");
    buf.append("/");
    buf.append("Subtype /Type1\r");
    buf.append("/BaseFont /Helvetica\r");
    buf.append("/Encoding /WinAnsiEncoding\r");
    buf.append(">>\r");
    objectOut(buf.toString());
    objectEnd();
    
  //中国語フォントの設定
    if (Locale.CHINA.getCountry().equals(localeCountry)) {
      // フォントの情報
      objectBegin();
      // The DescendantFonts reference objCount + 1 points at the CIDFont object written next. The
      // Type0, CIDFont and FontDescriptor blocks must therefore stay in this order.
      objectOut("<<\r"
          + "/Type /Font\r"
          + "/Subtype /Type0\r"
          + "/BaseFont /AdobeHeitiStd-Regular\r"
          + "/DescendantFonts [ "
          + (objCount + 1) + " 0 R ]\r"
          + "/Encoding /GBK2K-H\r"
          + ">>");
      objectEnd();
      // 文字情報
      objectBegin();
      // The FontDescriptor reference again uses objCount + 1, so the descriptor must be the very
      // next object.
      objectOut("<<\r"
          + "/Type /Font\r"
          + "/Subtype /CIDFontType0\r"
          + "/BaseFont /AdobeHeitiStd-Regular\r"
          + "/WinCharSet 128\r"
          + "/FontDescriptor " + (objCount + 1) + " 0 R\r"
          + "/CIDSystemInfo\r"
          + "<<\r"
          + "/Registry (Adobe)\r"
          + "/Ordering (GB1)\r"
          + "/Supplement 5\n"
          + ">>\r"
          + "/DW 1000\r"
          + "/W [ \r"
          + "0 [1000 224 266 392 551 562 883 677 241] 9 10 322 11 [470 677 247 343 245 370] 17 26 562 27 [245 247] 29 31 677 32 [447 808 661 602 610 708 535 528 689 703 275 404 602 514 871 708 727 585 727 595 539 541 696 619 922 612 591 584 322 362 322 677 568 241 532 612 475 608 543 332 603 601 265 276 524 264 901 601 590 612 607 367 433 369 597 527 800 511 518 468 321 273 321 677] \r"
          + "]\r"
          + ">>");
      objectEnd();
      // フォント表示
      objectBegin();
      objectOut("<<\r"
          + "/Type /FontDescriptor\r"
          + "/Ascent 967\r"
          + "/CapHeight 763\r"
          + "/Descent -283\r"
          + "/XHeight 557\r"
          + "/Flags 4\r"
          + "/FontBBox [ -163 -283 1087 967 ]\r"
          + "/FontName /AdobeHeitiStd-Regular\r"
          + "/ItalicAngle 0\r"
          + "/StemV 100\r"
          + ">>"
          );
      objectEnd();
      // 台湾語フォントの設定
    } else if(Locale.TAIWAN.getCountry().equals(localeCountry)) {
      // フォントの情報
      objectBegin();
      // Same three-object chain as the CN branch, with the TW font and encoding.
      objectOut("<<\r"
          + "/Type /Font\r"
          + "/Subtype /Type0\r"
          + "/BaseFont /AdobeMingStd-Light\r"
          + "/DescendantFonts [ "
          + (objCount + 1) + " 0 R ]\r"
          + "/Encoding /ETenms-B5-H\r"
          + ">>");
      objectEnd();
      // 文字情報
      objectBegin();
      objectOut("<<\r"
          + "/Type /Font\r"
          + "/Subtype /CIDFontType0\r"
          + "/BaseFont /AdobeMingStd-Light\r"
          + "/FontDescriptor " + (objCount + 1) + " 0 R\r"
          + "/CIDSystemInfo\r"
          + "<<\r"
          + "/Registry (Adobe)\r"
          + "/Ordering (CNS1)\r"
          + "/Supplement 0\n"
          + ">>\r"
          + "/DW 1000\r"
          + "/W [ \r"
          + "0 [1000 251 347 405 739 504 758 825 281 293 294 494 620 251 373 252 309] 17 20 503 21 [504 503 502] 24 25 503 26[504] 27 28 251 29 31 621 32[405 1042 749 673] 36 37 679 38[685 671 738 736 333 494 729 696 901 720 750 674 746 672 627 769 707 777 887 709 716 616 279 309 277 352 575 294 500 511 502 549 494 356 516 550] 74 75 321 76[510 317 738 533 535 545 533 376 443 361 529 526 742 534 576 439 447 262 446 472] \r"
          + "]\r"
          + ">>");
      objectEnd();
      // フォント表示
      objectBegin();
      objectOut("<<\r"
          + "/Type /FontDescriptor\r"
          + "/Ascent 918\r"
          + "/CapHeight 731\r"
          + "/XHeight 484\r"
          + "/Descent -121\r"
          + "/Flags 6\r"
          + "/FontBBox [ -38 -121 1002 918 ]\r"
          + "/FontName /AdobeMingStd-Light\r"
          + "/ItalicAngle 0\r"
          + "/StemV 52\r"
          + ">>\r"
          + "");
      objectEnd();
    }
  }

  /**
   * メタデータを書き込み
   * @param velocityContext PDFファイル内に表示する情報
   */
  protected void setMetaDataValue(VelocityContext velocityContext)
      throws UnsupportedEncodingException {
    // Every order option defined for the detected product becomes a metadata entry, whether or not
    // the user filled it in.
    Map orderOptionSet = detectedSpec.getParentVariation().getParentProduct().getOrderOptionSet();
    velocityContext.put("madeby", escapeXmlStr(Application.getInstance().
        getContext().getMadeByIdentifier()));
    // All values go through escapeXmlStr because they are placed into XML metadata via the
    // Velocity context.
    velocityContext.put("version", escapeXmlStr(version));
    // PDFファイルのメタ情報にプロダクトの地域を設定します
    velocityContext.put("country", escapeXmlStr("Global"));
    // PDFファイルのメタ情報にos情報を設定します
    velocityContext.put("os", escapeXmlStr(System.getProperty("os.name")));
    // PDFファイルのメタ情報に認証コードを設定します
    velocityContext.put("customerId", escapeXmlStr(inputMap.get("activationCd")));
    // For each option key, the value the user entered in inputMap is passed alongside its
    // OrderOption definition. A key missing from inputMap passes null.
    Iterator iterator = orderOptionSet.keySet().iterator();
    // オーダーオプションの値を設定します
    while (iterator.hasNext()) {
	      String key = (String) iterator.next();
	      putFiveOptionValue(velocityContext, key, (OrderOption) orderOptionSet.get(key),
	                         (String) inputMap.get(key));
    }
  }
  
  /**
   * 発注書の情報の生成
   * @throws IOException エラー発生時
   */
  
  protected void addOrderSheet() throws IOException {
    // Layout coordinates are read as strings from the P100 screen config for the current locale
    // and platform. They are pasted verbatim into the content stream operators.
    ApplicationContext applicationContext = Application.getInstance().getContext();
    String localeName = applicationContext.getConfig().getUserConfig().getLocaleName();
    Screen screen = applicationContext.getConfig().getScreenConfig().
    getLanguage(localeName).getScreen("P100", applicationContext.getPlatformName());
    // PDFファイルのタイトルの座標のXの位置をとる
    String titleStartX = AttributeUtils.getAttributeValue(screen.getAttributeSet(),"titleStartX");
    // 上と下のタイトル線の X の座標のX位置
    String titleLineStartX = AttributeUtils.getAttributeValue(screen.getAttributeSet()
                                                              , "titleLineStartX");
    String titleLineEndX = AttributeUtils.getAttributeValue(screen.getAttributeSet()
                                                            , "titleLineEndX");
    // テーブルの線の座標
    String lineStartX = AttributeUtils.getAttributeValue(screen.getAttributeSet(), "lineStartX");
    String lineEndX = AttributeUtils.getAttributeValue(screen.getAttributeSet(), "lineEndX");
    String itemX = AttributeUtils.getAttributeValue(screen.getAttributeSet(), "itemX");
    String corporateNameX = AttributeUtils.getAttributeValue(screen.getAttributeSet()
                                                             , "corporateNameX");
    // 表示フォントの設定
    String font = "F0";
    // PDFファイルの中国語の場合、中国語を表示する
    if (Locale.CHINA.getCountry().equals(localeCountry)||
    Locale.TAIWAN.getCountry().equals(localeCountry)) {
      // CN and TW draw the table title and all rows with the CJK font. The header line further up
      // still uses F0.
      font = "F1";
    }
    // orderOptionCount is a field used as the next free row index. It is reset here, and the rows
    // written after getDynamicOrderOptionItems continue from its value at that point.
    orderOptionCount = 0;
    StringBuffer buf = new StringBuffer();
    // Output starts 25 units below textY; y then moves down the page as content is added.
    Double yStart = new Double(textY - 25.0);
    int y = yStart.intValue();
    // OS名の頭文字
    String osInitialCharacter = System.getProperty("os.name")
    .substring(0, 1);
    // Version dots are removed and the OS initial is upper-cased. For example, version "2.1.0" on
    // "Windows" passes "210" and "W" to the title message.
    String orderSheetTitle1 = ApplicationUtils
    .getMessage("message.pdf.title1", new Object[]{version.replaceAll("\\.", "")
        , osInitialCharacter.toUpperCase()});
    String orderSheetTitle2 = ApplicationUtils.getMessage("message.pdf.title2");
    String orderSheetTitleGlobal = ApplicationUtils.getMessage("message.pdf.title3");
    // ヘッダーの出力
    buf.append("BT /F0 8 Tf " + lineStartX + " ").append(String.valueOf(y)).
    append(" Td ("+ orderSheetTitle1 +") Tj " + corporateNameX + " 0 Td (" + orderSheetTitle2
           + ") Tj ET\r");
    // The header line ends here, and 44 units lower the table title is placed between the two
    // rules drawn below it.
    y -= 44;
    
    // Colour components are written with three decimals, using the inherited symbols so the
    // decimal separator is valid in PDF regardless of the default locale.
    DecimalFormat decimalFormat = new DecimalFormat();
    decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
    decimalFormat.applyPattern("0.000");
    // タイトル線の出力
    buf.append("3 w "
    ).append(decimalFormat.format(ORDER_LINE_COLOR_RED)
    ).append(" ").append(decimalFormat.format(ORDER_LINE_COLOR_GREEN)
    ).append(" ").append(decimalFormat.format(ORDER_LINE_COLOR_BLUE));
    // タイトル横の直線を描く
    buf.append(" RG " + titleLineStartX + " ").append(String.valueOf(y - 12)
               ).append(" m " + titleLineEndX + " ").append(String.valueOf(y - 12)
    ).append(" l S " + titleLineStartX + " ").append(String.valueOf((y + 20))
    ).append(" m " + titleLineEndX + " ").append(String.valueOf(y + 20)
    ).append(" l S 0 g" + "\r");
    // テーブルタイトルを出力
    buf.append("BT /" + font + " 12 Tf " +  titleStartX +" ").append(String.valueOf(y)).append(
    " Td ("+ orderSheetTitleGlobal +") Tj ET\r");
    
    // 出力項目の配列（項目名、値）
    String[][] pdfOutputValue = new String[50][3];
    // Rows are pairs of label and value. The array holds 50 rows, and the first null label ends
    // the table.
    pdfOutputValue[orderOptionCount][0] = ApplicationUtils
    .getMessage("message.V101.label.activationCode");
    // The post-increment moves to the next row only after the value is stored, so the label and
    // value share one index.
    pdfOutputValue[orderOptionCount++][1] = (String) inputMap.get("activationCd");
    // テーブル線の出力
    pdfOutputValue[orderOptionCount++][0] = "-";
    // テーブルからオプションの出力項目を取得
    pdfOutputValue = getDynamicOrderOptionItems(pdfOutputValue);
    // テーブル線の出力
    pdfOutputValue[orderOptionCount++][0] = "-";
    // 発注書にアプリバージョンとOS
    pdfOutputValue[orderOptionCount][0] = ApplicationUtils
    .getMessage("message.pdf.made");
    // Unlike the title, this message gets the full version and a lower-case OS initial.
    pdfOutputValue[orderOptionCount++][1] = ApplicationUtils
    .getMessage("message.pdf.title4", new Object[]{version,osInitialCharacter.toLowerCase()});
    // PDFを出力の時間
    pdfOutputValue[orderOptionCount][0] = ApplicationUtils.getMessage("message.pdf.time");
    // Local time of nowDate, the same instant used for the file name.
    SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    pdfOutputValue[orderOptionCount++][1] = sdFormat.format(nowDate);
    // 出力項目をPDFファイルに出力
    y -= 56;
    // Each pass consumes one row and moves y down by 18.
    for (int i = 0; i < pdfOutputValue.length; i++) {
      // Rows after the last one filled are all null, so this stops at the end of the used part of
      // the array.
      if(pdfOutputValue[i][0] == null) {
        break;
      }
      // A "-" label marks a horizontal rule. It is drawn 3 units above the current baseline, so
      // the rule row moves y down by a net 15.
      if ("-".equals(pdfOutputValue[i][0])) {
        y += 3;
        buf.append("0 w "
            ).append(decimalFormat.format(ORDER_LINE_COLOR_RED)
            ).append(" ").append(decimalFormat.format(ORDER_LINE_COLOR_GREEN)
            ).append(" ").append(decimalFormat.format(ORDER_LINE_COLOR_BLUE));
        buf.append(" RG " + lineStartX + " ").append(String.valueOf(y)
                   ).append(" m " + lineEndX + " ").append(String.valueOf(y)
                   ).append(" l S 0 g" + "\r");
      } else {
        // For CJK, each cell is its own BT/ET text object at the absolute x positions. The Latin
        // branch uses one text object and moves right by itemX with a relative Td.
        if(Locale.CHINA.getCountry().equals(localeCountry) || Locale.TAIWAN.getCountry()
            .equals(localeCountry)){
          buf.append("BT /" + font + " 10 Tf " + lineStartX + " ").append(String.valueOf(y)).
          append(" Td (").append(getPdfOutputText(pdfOutputValue[i][0])).
          append(") Tj ET BT /" + font + " 10 Tf " + itemX + " ").append(String.valueOf(y)).
          append(" Td (").append(getPdfOutputText(pdfOutputValue[i][1])).append(") Tj ET\r");
        }else{
          buf.append("BT /" + font + " 10 Tf " + lineStartX + " ").append(String.valueOf(y)).
          append(" Td (").append(getPdfOutputText(pdfOutputValue[i][0])).
          append(") Tj " + itemX + " 0 Td (").append(getPdfOutputText(pdfOutputValue[i][1])).
          append(") Tj ET\r");
        }
      }
      // Fixed line pitch of 18 units per row.
      y -= 18;
    }

    // /Length is the byte count of the stream in pdfCharsetName. This equals the length of the enc
    // bytes passed below, since both charsets are set identically.
    StringBuffer lengthHeader = new StringBuffer("<< /Length ");
    lengthHeader.append(buf.toString().getBytes(pdfCharsetName).length);
    lengthHeader.append(" >>");
    // The length is passed separately from the data so objectStream can write it without encoding
    // the text again.
    objectStream(lengthHeader, buf.toString().getBytes(enc)
                 , buf.toString().getBytes(pdfCharsetName).length);
  }
  
  /**
   * PDFファイルの出力エンコード
   * @param orgTxt 変換前文字列
   * @return 変換後文字列
   */
  protected String getPdfOutputText(String orgTxt) throws IOException {
    // Null and empty text both produce an empty string, so missing values print as empty cells.
    String escapeText = "";
    if(orgTxt == null || "".equals(orgTxt)){
      return escapeText;
    }
    // get charector method
    ByteArrayInputStream byteInput = new ByteArrayInputStream(orgTxt.getBytes(enc));
    ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
    // Works byte by byte after encoding in enc, and decodes the result back with the same charset
    // afterwards.
    int c = 0;
    // change charector
    while ((c = byteInput.read()) != -1) {
      // check symbol(\,(,)).
      if (c == 92 || c == 40 || c == 41) {
        // add control character
        byteOutput.write(0x5C);
      }
      // output charector
      byteOutput.write(c);
    }
    // return convert charector
    escapeText = byteOutput.toString(enc);
    // Each backslash or parenthesis byte (92, 40, 41) gains a backslash in front, as PDF literal
    // strings require. For example "A(1)" becomes "A\(1\)".
    return escapeText;
  }
  
  /**
   * pdfファイル名(認証コード-発注書作成日時+拡張子)
   * @param activationCode 認証コード
   * @return PDFファイル名
   */
  public String getPdfFileName(String activationCode) {
    // Names take the form activationCode-yyMMdd-HHmmss, built from nowDate.
    SimpleDateFormat sdFormat = new SimpleDateFormat("yyMMdd-HHmmss");
    StringBuffer fileName = new StringBuffer();
    // A null argument falls back to the activation code stored in the user config.
    if(activationCode == null) {
      activationCode = Application.getInstance().getContext()
      .getConfig().getUserConfig().getActivationCode();
    }
    fileName.append(activationCode)
    .append("-").append(sdFormat.format(nowDate));
    // Windows always gets the ".pdf" extension. Other platform names get no extension at all.
    if(Application.getInstance().getContext().getPlatformName().equals("windows")){
      fileName.append(".pdf");
    }else if(Application.getInstance().getContext().getPlatformName().equals("mac os x")){
      String osVersion = System.getProperty("os.version").toLowerCase();
      // On Mac OS X the extension is added only when the os.version string does not contain
      // "10.8".
      if(osVersion.indexOf("10.8")==-1){
        fileName.append(".pdf");
      }
    }
    // The returned name is the bare file name with no directory part.
    return fileName.toString();
  }
  
}
