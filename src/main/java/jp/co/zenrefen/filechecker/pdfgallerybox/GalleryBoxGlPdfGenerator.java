/*
 * Generates the order-sheet pages of a gallery-box PDF, overriding the font, metadata and
 * order-sheet steps of GalleryBoxPdfGenerator according to the country of the configured locale.
 * The constructor reads that country once and picks the charset; each override then checks it
 * again to decide whether a second CID font (F1) is written, listed in page resources and used for
 * text. addOrderSheet collects label/value rows into a table, draws them as one content stream,
 * escapes each text through getPdfOutputText and encodes the stream in the chosen charset.
 * getPdfFileName builds the output name from an activation code and the stored date.
 */
package jp.co.zenrefen.filechecker.pdfgallerybox;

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

public class GalleryBoxGlPdfGenerator extends GalleryBoxPdfGenerator {
	/** 現在の国 */
	private String localeCountry = "";

	/** 文字列変換用の文字コード */
	String enc = "";

	/**
	 * コンストラクタ
	 * @param detectedSpec 判定されたスペック
	 * @param chkFileInfo 対象ファイルリスト
	 * @param inputMap 画面入力値
	 * @param now 現在日付
	 */
	public GalleryBoxGlPdfGenerator(Spec detectedSpec, CheckFileInfo[] chkFileInfo, Map inputMap, Date now) {

		super(detectedSpec, chkFileInfo, inputMap, now);
		// 現在の国を特定する。

		String[] locale = Application.getInstance().getContext().getConfig().getUserConfig().getLocaleName().split("_");
		// A locale name such as "zh_CN" splits into ["zh", "CN"]; a name without an underscore
		// leaves localeCountry empty, so every country check in this class takes its default
		// branch.
		if (locale.length > 1) {
			this.localeCountry = locale[1];
		}
		// PDF文字コードの設定
		pdfCharsetName = "ISO-8859-1";

		// China maps to Cp936, Taiwan to Cp950, anything else to ISO-8859-1; enc below follows the
		// same mapping, which keeps the stream bytes and the /Length computed in addOrderSheet
		// equal.
		if (Locale.CHINA.getCountry().equals(this.localeCountry)) {
			pdfCharsetName = "Cp936";	// 中国語
		} else if (Locale.TAIWAN.getCountry().equals(this.localeCountry)) {
			pdfCharsetName = "Cp950";	// 中国語
		}

		// 中国語文字列を扱う場合、日本語同様変換処理が必要
		enc = "ISO-8859-1";
		if (Locale.CHINA.getCountry().equals(this.localeCountry)) {
			enc = "Cp936";
		} else if (Locale.TAIWAN.getCountry().equals(this.localeCountry)) {
			enc = "Cp950";	// 中国語
		}

	}
	/**
	 * For China and Taiwan, objectFont writes three extra font objects after the base font at
	 * bg_font, so parent moves past them; with bg_font = 7, parent is 11 there and 8 otherwise.
	 */
	protected void setParent() {

		// Parent定義において、PDFオブジェクトのフォント定義を設定する。
		if (Locale.CHINA.getCountry().equals(this.localeCountry)) {
			parent = bg_font + 4;
		} else if (Locale.TAIWAN.getCountry().equals(this.localeCountry)) {
			parent = bg_font + 4;
		} else {
			parent = bg_font + 1;
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.zenrefen.filechecker.pdfgallerybox.GalleryBoxPdfGenerator#getPageFontDefinition()
	 */
	protected String getPageFontDefinition() {

		// The default resources list only F0, the font object at bg_font; China and Taiwan add F1
		// at bg_font + 1, the Type0 font that objectFont writes directly after it.
		String pageFont = "/Font << /F0 " + bg_font + " 0 R >>\r";
		if (Locale.CHINA.getCountry().equals(this.localeCountry)) {
			pageFont = "/Font << /F0 " + bg_font + " 0 R /F1 " + (bg_font + 1) + " 0 R>>\r";
		} else if (Locale.TAIWAN.getCountry().equals(this.localeCountry)) {
			pageFont = "/Font << /F0 " + bg_font + " 0 R /F1 " + (bg_font + 1) + " 0 R>>\r";
		}
		return pageFont;
	}

	/* (非 Javadoc)
	 * @see jp.co.zenrefen.filechecker.pdfgallerybox.GalleryBoxPdfGenerator#objectFont()
	 */
	protected void objectFont() throws IOException {

		// Each objectBegin/objectOut/objectEnd group writes one numbered object, so the order of
		// objects here must match the numbers assumed by getPageFontDefinition and setParent.
		objectBegin();
		StringBuffer buf = new StringBuffer();
		buf.append("<<\r");
		buf.append("/Type /Font\r/");
		buf.append("Subtype /Type1\r");
		buf.append("/BaseFont /Helvetica\r");
		buf.append("/Encoding /WinAnsiEncoding\r");
		buf.append(">>\r");
		objectOut(buf.toString());
		objectEnd();

		// 中国向けのPDF出力対応
		if (Locale.CHINA.getCountry().equals(this.localeCountry)) {
			// objCount + 1 names the object written next, the descendant CID font; the CID font
			// points at its descriptor the same way, so these three objects must stay consecutive.
			objectBegin();
			objectOut("<<\r/Type /Font\r/Subtype /Type0\r/BaseFont /AdobeHeitiStd-Regular\r/DescendantFonts [ "
					+ (objCount + 1) + " 0 R ]\r" + "/Encoding /GBK2K-H\r>>");
			objectEnd();
			objectBegin();
			objectOut("<<\r/Type /Font\r/Subtype /CIDFontType0\r/BaseFont /AdobeHeitiStd-Regular\r/WinCharSet 128\r/FontDescriptor "
					+ (objCount + 1)
					+ " 0 R\r"
					+ "/CIDSystemInfo\r<<\r"
					+ "/Registry (Adobe)\r"
					+ "/Ordering (GB1)\r"
					+ "/Supplement 5\n"
					+ ">>\r"
					+ "/DW 1000\r"
					+ "/W [ \r"
					+ "0 [1000 224 266 392 551 562 883 677 241] 9 10 322 11 [470 677 247 343 245 370] 17 26 562 27 [245 247] 29 31 677 32 [447 808 661 602 610 708 535 528 689 703 275 404 602 514 871 708 727 585 727 595 539 541 696 619 922 612 591 584 322 362 322 677 568 241 532 612 475 608 543 332 603 601 265 276 524 264 901 601 590 612 607 367 433 369 597 527 800 511 518 468 321 273 321 677] \r"
					+ "]\r" + ">>");
			objectEnd();
			objectBegin();
			objectOut("<<\r/Type /FontDescriptor\r/Ascent 967\r/CapHeight 763\r/Descent -283\r/XHeight 557\r/Flags 4\r/FontBBox [ -163 -283 1087 967 ]\r/FontName /AdobeHeitiStd-Regular\r/ItalicAngle 0\r/StemV 100\r>>");
			objectEnd();
			// 台湾向けのPDF出力対応
		} else if (Locale.TAIWAN.getCountry().equals(this.localeCountry)) {
			// Same three-object chain as the China branch (Type0 font, CID font, descriptor), each
			// linked to the next through objCount + 1.
			objectBegin();
			objectOut("<<\r/Type /Font\r/Subtype /Type0\r/BaseFont /AdobeMingStd-Light\r/DescendantFonts [ "
					+ (objCount + 1) + " 0 R ]\r" + "/Encoding /ETenms-B5-H\r>>");
			objectEnd();

			objectBegin();
			objectOut("<<\r/Type /Font\r/Subtype /CIDFontType0\r/BaseFont /AdobeMingStd-Light\r/FontDescriptor "
					+ (objCount + 1)
					+ " 0 R\r"
					+ "/CIDSystemInfo\r<<\r"
					+ "/Registry (Adobe)\r"
					+ "/Ordering (CNS1)\r"
					+ "/Supplement 0\n"
					+ ">>\r"
					+ "/DW 1000\r"
					+ "/W [ \r"
					+ "0 [1000 251 347 405 739 504 758 825 281 293 294 494 620 251 373 252 309]"
					+ " 17 20 503 21 [504 503 502] 24 25 503 26[504] 27 28 251 29 31 621 32[405 1042 749 673] 36 37 679 38[685 671 738 736 333 494 729 696 901 720 750 674 746 672 627 769 707 777 887 709 716 616 279 309 277 352 575 294 500 511 502 549 494 356 516 550] 74 75 321 76[510 317 738 533 535 545 533 376 443 361 529 526 742 534 576 439 447 262 446 472] \r"
					+ "]\r" + ">>");
			objectEnd();
			objectBegin();
			objectOut("<<\r/Type /FontDescriptor\r/Ascent 918\r/CapHeight 731\r/XHeight 484\r/Descent -121\r/Flags 6\r/FontBBox [ -38 -121 1002 918 ]\r/FontName /AdobeMingStd-Light\r/ItalicAngle 0\r/StemV 52\r>>\r");
			objectEnd();
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.zenrefen.filechecker.pdfgallerybox.GalleryBoxPdfGenerator#setMetaDataValue(org.apache.velocity.VelocityContext)
	 */
	protected void setMetaDataValue(VelocityContext velocityContext) throws UnsupportedEncodingException {

		// Every value goes through escapeXmlStr before entering the template context, and the
		// country mark is fixed to "Global" whatever the locale.
		Map orderOptionSet = this.detectedSpec.getParentVariation().getParentProduct().getOrderOptionSet();
		velocityContext.put("madeby",  escapeXmlStr(Application.getInstance().getContext().getMadeByIdentifier()));
		velocityContext.put("version", escapeXmlStr(this.version)); 					// VERSION
		velocityContext.put("country", escapeXmlStr("Global"));							// Local mark
		velocityContext.put("os",      escapeXmlStr(System.getProperty("os.name")));	// OS
		velocityContext.put("customerId", escapeXmlStr(this.inputMap.get("activationCd")));		// 会員ID・アクティベーションコード

		// Each order option of the product is passed to putFiveOptionValue with the screen input
		// stored under the same key; a key missing from inputMap passes null.
		Iterator iterator = orderOptionSet.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			putFiveOptionValue(velocityContext, key, (OrderOption) orderOptionSet.get(key) , (String) this.inputMap.get(key));
		}
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.zenrefen.filechecker.pdfgallerybox.GalleryBoxPdfGenerator#addOrderSheet()
	 */
	protected void addOrderSheet() throws IOException {


		// 画面設定から出力位置を取得する。
		ApplicationContext context =Application.getInstance().getContext();
		String localeName = context.getConfig().getUserConfig().getLocaleName();
		Screen screen = context.getConfig().getScreenConfig().getLanguage(localeName).
								getScreen("P100",context.getPlatformName());


		// Every x position comes from the screen configuration as a string and is pasted into the
		// content stream unchanged, so each must already be a valid PDF number.
		String titleStartX = AttributeUtils.getAttributeValue(screen.getAttributeSet(), "titleStartX");
		String titleLineStartX = AttributeUtils.getAttributeValue(screen.getAttributeSet(), "titleLineStartX");
		String titleLineEndX = AttributeUtils.getAttributeValue(screen.getAttributeSet(), "titleLineEndX");
		String lineStartX = AttributeUtils.getAttributeValue(screen.getAttributeSet(), "lineStartX");
		String lineEndX = AttributeUtils.getAttributeValue(screen.getAttributeSet(), "lineEndX");
		String itemX = AttributeUtils.getAttributeValue(screen.getAttributeSet(), "itemX");
		String corporateNameX = AttributeUtils.getAttributeValue(screen.getAttributeSet(), "corporateNameX");
		// 中国語の場合はCIDフォントを使用する
		String font = "F0";
		if (Locale.CHINA.getCountry().equals(this.localeCountry)) {
			font = "F1";
		} else if (Locale.TAIWAN.getCountry().equals(this.localeCountry)) {
			font = "F1";
		}

		// orderOptionCount is the index of the next free row in pdfOutputValue; it is reset here
		// and advanced both by this method and by getDynamicOrderOptionItems.
		this.orderOptionCount = 0;
		StringBuffer buf = new StringBuffer();

		// The first baseline is 25 points below textY; with textY = 800 the titles sit at 775,
		// title 3 at 731 after the 44-point drop, and the first row at 675 after the later
		// 56-point drop.
		Double yStart = new Double(this.textY - 25d);
		int y = yStart.intValue();

		// The first character of the OS name goes uppercase into title 1 and lowercase into title
		// 4, and title 1 also drops the dots of the version, turning "1.2.3" into "123".
		String osInitialCharacter = System.getProperty("os.name").substring(0, 1);

		// タイトル1を出力する
		String orderSheetTitle1 = ApplicationUtils.getMessage("message.pdf.title1", new Object[] {this.version.replaceAll("\\.", ""), osInitialCharacter.toUpperCase()});
		// タイトル2を出力する
		String orderSheetTitle2 = ApplicationUtils.getMessage("message.pdf.title2");

		// タイトル3を出力する
		String orderSheetTitle3 = ApplicationUtils.getMessage("message.pdf.title3");

		// Titles 1 and 2 always use F0 at size 8; the second Td moves by corporateNameX from the
		// start of the first title, not from its end.
		buf.append("BT /F0 8 Tf " + lineStartX + " ").append(String.valueOf(y)).append(" Td (" + orderSheetTitle1 + ") Tj " + corporateNameX + " 0 Td ("
				+ orderSheetTitle2 + ") Tj ET\r");
		y -= 44;

		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setDecimalFormatSymbols(this.decimalFormatSymbols);
		decimalFormat.applyPattern("0.000");

		// Draws two 3-point rules in the order-line colour, 12 points below and 20 points above
		// the title-3 baseline; "0 g" then sets the fill back to black for the text.
		buf.append("3 w ");
		buf.append(decimalFormat.format(ORDER_LINE_COLOR_RED));
		buf.append(" ");
		buf.append(decimalFormat.format(ORDER_LINE_COLOR_GREEN));
		buf.append(" ");
		buf.append(decimalFormat.format(ORDER_LINE_COLOR_BLUE));
		buf.append(" RG " + titleLineStartX + " ").append(String.valueOf(y - 12)).append(" m " + titleLineEndX + " ").append(String.valueOf(y - 12))
				.append(" l S " + titleLineStartX + " ").append(String.valueOf(y + 20)).append(" m " + titleLineEndX + " ").append(String.valueOf(y + 20))
				.append(" l S 0 g\r");
		buf.append("BT /" + font + " 12 Tf " + titleStartX + " ").append(String.valueOf(y)).append(" Td (" + orderSheetTitle3 + ") Tj ET\r");

		// Column 0 holds the label and column 1 the value; a label of "-" marks a separator row,
		// and the first row with a null label ends the drawing loop.
		String[][] pdfOutputValue = new String[50][3];
		pdfOutputValue[this.orderOptionCount][0] = ApplicationUtils.getMessage("message.V101.label.activationCode");
		pdfOutputValue[this.orderOptionCount++][1] = (String)this.inputMap.get("activationCd");

		// 日付、該当商品のオーダーオプション(フォーマット、補足等）

		// 区切り行
		pdfOutputValue[this.orderOptionCount++][0] = "-";
		// The returned table replaces the local one, and the rows appended after it rely on
		// orderOptionCount having been advanced past the rows added there.
		pdfOutputValue = this.getDynamicOrderOptionItems(pdfOutputValue);

		// セパレータ行
		pdfOutputValue[this.orderOptionCount++][0] = "-";

		// 作成元の設定
		pdfOutputValue[this.orderOptionCount][0] = ApplicationUtils.getMessage("message.pdf.made");
		pdfOutputValue[this.orderOptionCount++][1] = ApplicationUtils.getMessage("message.pdf.title4", new Object[] {this.version, osInitialCharacter.toLowerCase()});

		// 作成日時の設定
		pdfOutputValue[this.orderOptionCount][0] = ApplicationUtils.getMessage( "message.pdf.time");
		// The creation time is shown with second precision from the date given to the constructor,
		// so every page and the file name share one timestamp.
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		pdfOutputValue[this.orderOptionCount++][1] = sdFormat.format(this.nowDate);

		y -= 56;


		// 設定された値を順次表示する。
		for (int i = 0; i < pdfOutputValue.length; i++) {
			if (pdfOutputValue[i][0] == null) {
				break;
			}

			// A separator line is raised 3 points toward the row above; y still falls by the usual
			// 18 points afterwards.
			if ("-".equals(pdfOutputValue[i][0])) {

				y += 3;
				buf.append("0 w ");
				buf.append(decimalFormat.format(ORDER_LINE_COLOR_RED));
				buf.append(" ");
				buf.append(decimalFormat.format(ORDER_LINE_COLOR_GREEN));
				buf.append(" ");
				buf.append(decimalFormat.format(ORDER_LINE_COLOR_BLUE));
				buf.append(" RG " + lineStartX + " ").append(String.valueOf(y)).append(" m " + lineEndX + " ").append(String.valueOf(y)).append(" l S 0 g\r");

			} else {
				// 中国語対応
				if (Locale.CHINA.getCountry().equals(this.localeCountry) || Locale.TAIWAN.getCountry().equals(this.localeCountry)) {
					buf.append("BT /" + font + " 10 Tf " + lineStartX + " ").append(String.valueOf(y)).append(" Td (");
					buf.append(getPdfOutputText(pdfOutputValue[i][0]));
					buf.append(") Tj ET BT /" + font + " 10 Tf " + itemX + " ").append(String.valueOf(y)).append(" Td (");
					buf.append(getPdfOutputText(pdfOutputValue[i][1]));
					buf.append(") Tj ET\r");
				} else {
					buf.append("BT /" + font + " 10 Tf " + lineStartX + " ").append(String.valueOf(y)).append(" Td (");
					buf.append(getPdfOutputText(pdfOutputValue[i][0]));
					buf.append(") Tj " + itemX + " 0 Td (");
					buf.append(getPdfOutputText(pdfOutputValue[i][1]));
					buf.append(") Tj ET\r");
				}

			}
			y -= 18;
		}

		// /Length counts the bytes in pdfCharsetName while the stream is encoded with enc; the
		// constructor gives both the same charset, so the counts agree.
		StringBuffer streamDict = new StringBuffer("<< /Length ");
		streamDict.append(buf.toString().getBytes(this.pdfCharsetName).length);
		streamDict.append(" >>");
		objectStream(streamDict, buf.toString().getBytes(enc), buf.toString().getBytes(this.pdfCharsetName).length);
	}

	/**
	 * Returns "" for null or empty input; otherwise it works on the encoded bytes, putting a
	 * backslash before every 0x5C, 0x28 and 0x29 so that backslash and parentheses stay literal
	 * inside a PDF string, then decodes with enc again.
	 */
	protected String getPdfOutputText(String str) throws IOException {

		if (str == null || "".equals(str)) {
			return "";
		}
		ByteArrayInputStream byteInput = new ByteArrayInputStream(str.getBytes(enc));
		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();

		int c;
		while ((c = byteInput.read()) != -1) {
			// Because the check is per byte, a trailing byte of a double-byte Cp936 or Cp950
			// character that equals one of these values is escaped as well.
			if (c == 0x5C || c == 0x28 || c == 0x29) { // '\' '(' ')'
				byteOutput.write(0x5C);
			}
			byteOutput.write(c);
		}

		String escapeString = byteOutput.toString(enc);
		return escapeString;

	}

	public String getPdfFileName(String activationCode) {

		SimpleDateFormat sdFormat = new SimpleDateFormat("yyMMdd-HHmmss");

		StringBuffer fileName = new StringBuffer();

		// A null activation code falls back to the one saved in the user configuration.
		if(activationCode == null){
			activationCode = Application.getInstance().getContext().getConfig().getUserConfig().getActivationCode();
		}
		// The name takes the form activation code, hyphen, then the stored date as yyMMdd-HHmmss.
		fileName.append(activationCode);
		fileName.append("-");
		fileName.append(sdFormat.format(this.nowDate));

		// The ".pdf" extension is added on "windows", and on "mac os x" only when os.version does
		// not contain "10.8"; any other platform name gets no extension.
		if (Application.getInstance().getContext().getPlatformName().equals("windows")) {
			fileName.append(".pdf");
		} else if (Application.getInstance().getContext().getPlatformName().equals("mac os x")) {
			String osVersion = System.getProperty("os.version").toLowerCase();
			if (osVersion.indexOf("10.8") == -1) {
				fileName.append(".pdf");
			}
		}

		return fileName.toString();
	}
}
