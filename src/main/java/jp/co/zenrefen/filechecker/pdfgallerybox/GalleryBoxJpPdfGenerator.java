/*
 * Builds the Japanese, Shift_JIS-encoded variant of the gallery-box PDF order sheet on top of
 * GalleryBoxPdfGenerator. objectFont writes four consecutive font objects: a Type0 Japanese font,
 * its CID descendant, that font's descriptor, and a Helvetica Type1 font. getPageFontDefinition
 * and setParent reference those objects by offset from bg_font. addOrderSheet lays out the title,
 * rules and label/value rows as PDF text operators, and can draw the product name separately in
 * the Helvetica font with Latin-1 bytes. setMetaDataValue fills the Velocity context, and
 * getPdfFileName derives the output name from the user id and nowDate.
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

public class GalleryBoxJpPdfGenerator extends GalleryBoxPdfGenerator {
	public GalleryBoxJpPdfGenerator(final Spec detectedSpec,
			final CheckFileInfo[] checkFileInfo,
			final Map inputMap,
			final Date nowDate){
		super(detectedSpec,
				checkFileInfo,
				inputMap,
				nowDate);
		// Every content stream in this class is turned into bytes with this charset, which matches
		// the 90pv-RKSJ-H encoding declared for font F0.
		pdfCharsetName = "Shift_JIS";
	}
	@Override
	protected void setParent(){
		// The parent object is placed right after the four font objects that objectFont writes
		// from bg_font, so it is bg_font+4.
		parent = bg_font+4;
	}
	protected String getPageFontDefinition(){
		// F0 is the first font object (the Japanese Type0) and F1 is the fourth (Helvetica),
		// assuming objectFont numbers its objects consecutively from bg_font.
		final String pageFont = new StringBuffer()
				.append("/Font << /F0 ").append(String.valueOf(bg_font)).append(" 0 R ")
				.append("/F1 ").append(String.valueOf(bg_font+3)).append((" 0 R>>\r"))
		        .toString();
		return pageFont;
	}
	protected void objectFont() throws IOException {
		objectBegin();
		StringBuffer buf = new StringBuffer();
		buf.append("<<\r");
		buf.append("/Type /Font\r/");
		buf.append("Subtype /Type0\r");
		buf.append("/BaseFont /HeiseiKakuGo-W5\r");
		buf.append("/Encoding /90pv-RKSJ-H\r");
		// The descendant font is referenced as objCount+1, so it must be the very next object
		// written; the order of the begin/end blocks below must not change.
		buf.append(new StringBuffer().append("/DescendantFonts [ ").append(objCount+1).append(" 0 R ]\r>>").toString());
		objectOut(buf.toString());
		objectEnd();

		objectBegin();
		objectOut(new StringBuffer()
			.append("<<\r/Type /Font\r/Subtype /CIDFontType2\r/BaseFont /HeiseiKakuGo-W5\r")
			.append("/FontDescriptor ").append(objCount+1).append(" 0 R\r")
			.append("/CIDSystemInfo << /Registry (Adobe)/Ordering (Japan1)/Supplement 1 >>\r")
			.append("/DW 1000 /W [ ")
			.append("1 [ 278 278 279 686 596 799 717 153 363 373 494 744 268 578 258 566 556 556 556 556 ")
			.append("556 556 556 556 556 556 273 260 628 544 599 626 825 699 667 722 722 647 631 778 ")
			.append("722 278 500 687 586 823 722 768 667 778 692 647 650 722 677 874 667 667 611 357 ")
			.append("748 328 469 500 313 561 566 520 556 546 388 586 556 222 262 530 212 853 556 546 ")
			.append("556 556 393 451 378 566 538 782 572 510 500 354 250 334 761 ] ")
			.append("231 325 500 326 389 500 97 [542] 152 [737] 152 [1000] 124 [1000] ]\r>>")
			.toString());
		objectEnd();

		objectBegin();
		objectOut("<<\r/Type /FontDescriptor\r/Ascent 861\r/CapHeight 718\r"
			+"/Descent -139\r/Flags 4\r"
			+"/FontBBox [ -250 -139 1000 861 ]\r"
			+"/FontName /HeiseiKakuGo-W5\r"
			+"/ItalicAngle 0\r/StemV 93\r/XHeight 500 "
			+"/StemH 93 /Style << /Panose <0801020B0600000000000000>>>"
			+"\r>>");
		objectEnd();

		objectBegin();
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
	protected void setMetaDataValue(VelocityContext velocityContext) throws UnsupportedEncodingException{
		// Options come from the product owning the detected spec's variation; each key is looked
		// up in inputMap for the user's chosen value.
		final Map orderOptionSet = detectedSpec
				.getParentVariation()
				.getParentProduct()
				.getOrderOptionSet();
		velocityContext.put("madeby", escapeXmlStr(Application.getInstance().getContext().getMadeByIdentifier()));
		velocityContext.put("version", escapeXmlStr(version));
		// Country is fixed to JP for this generator, while the other values are escaped for XML
		// before going into the template.
		velocityContext.put("country", escapeXmlStr("JP"));
		velocityContext.put("os", escapeXmlStr(System.getProperty("os.name")));
		velocityContext.put("customerId", escapeXmlStr(inputMap.get("customerId")));
		for (Iterator iterator = orderOptionSet.keySet().iterator(); iterator
			.hasNext();) {
			String key = (String) iterator.next();
			// Each option definition is paired with its input value, which may be null when the
			// user supplied nothing for that key.
			putFiveOptionValue(velocityContext, key, (OrderOption) orderOptionSet.get(key),
					(String) inputMap.get(key));
			}
	}
	protected void addOrderSheet() throws IOException{
		ApplicationContext applicationContext = Application.getInstance().getContext();
		String localeName = applicationContext.getConfig().getUserConfig().getLocaleName();
		Screen screen =
				applicationContext
					.getConfig()
					.getScreenConfig()
					.getLanguage(localeName)
					.getScreen("P100", applicationContext.getPlatformName());
		String titleStartX = AttributeUtils.getAttributeValue(screen.getAttributeSet(), "titleStartX");
		String titleLineStartX = AttributeUtils.getAttributeValue(screen.getAttributeSet(), "titleLineStartX");
		String titleLineEndX = AttributeUtils.getAttributeValue(screen.getAttributeSet(), "titleLineEndX");
		String lineStartX = AttributeUtils.getAttributeValue(screen.getAttributeSet(), "lineStartX");
		String lineEndX = AttributeUtils.getAttributeValue(screen.getAttributeSet(), "lineEndX");
		String itemX = AttributeUtils.getAttributeValue(screen.getAttributeSet(), "itemX");
		String corporateNameX = AttributeUtils.getAttributeValue(screen.getAttributeSet(), "corporateNameX");
		// orderOptionCount is a shared field that indexes the rows of pdfOutputValue and is also
		// advanced by getDynamicOrderOptionItems, so it has to start at zero on each call.
		orderOptionCount = 0;
		final StringBuffer buf = new StringBuffer();
		// Layout runs top down: with textY at 800, the header is at 775, the title at 731, its
		// rules at 719 and 751, and the first row at 681.
		Double yStart = new Double(textY - 25);
        int y = yStart.intValue();
		final String osInitialCharacter = System.getProperty("os.name").substring(0, 1);
        // Title 1 gets the version with its dots removed ("1.2.3" becomes "123") and the
        // upper-cased first letter of os.name.
        final String orderSheetTitle1 = ApplicationUtils.getMessage(
        		"message.pdf.title1",
        		new Object[] {version.replaceAll("\\.", ""), osInitialCharacter.toUpperCase()});
        final String orderSheetTitle2 = ApplicationUtils.getMessage("message.pdf.title2");
        final String orderSheetTitle3 = ApplicationUtils.getMessage("message.pdf.title3");
        buf.append(new StringBuffer().append("BT /F0 6 Tf ").append(lineStartX).append(" ").toString());
        buf.append(String.valueOf(y));
        buf.append(new StringBuffer().append(" Td (").append(orderSheetTitle1).append(") Tj ").append(corporateNameX).append(" 0 Td (").append(orderSheetTitle2).append(") Tj ET\r").toString());
        y = y - 44;
		final DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
		decimalFormat.applyPattern("0.000");
		// A 3-unit-wide rule is drawn below and above the title text, each colour component
		// formatted to three decimals with the inherited symbols.
		buf.append("3 w ");
		buf.append(decimalFormat.format(ORDER_LINE_COLOR_RED));
		buf.append(" ");
		buf.append(decimalFormat.format(ORDER_LINE_COLOR_GREEN));
		buf.append(" ");
		buf.append(decimalFormat.format(ORDER_LINE_COLOR_BLUE));
		buf.append(new StringBuffer().append(" RG ").append(titleLineStartX).append(" ").toString());
		buf.append(String.valueOf(y - 12));
		buf.append(new StringBuffer().append(" m ").append(titleLineEndX).append(" ").toString());
		buf.append(String.valueOf(y - 12));
		buf.append(new StringBuffer().append(" l S ").append(titleLineStartX).append(" ").toString());
		buf.append(String.valueOf(y + 20));
		buf.append(new StringBuffer().append(" m ").append(titleLineEndX).append(" ").toString());
		buf.append(String.valueOf(y + 20));
        buf.append(" l S 0 g\r");
        buf.append(new StringBuffer().append("BT /F0 12 Tf ").append(titleStartX).append(" ").toString());
        buf.append(String.valueOf(y));
        buf.append(new StringBuffer().append(" Td (").append(orderSheetTitle3).append(") Tj ET\r").toString());
        // Each row holds label, value and an optional type marker in column 2; a "-" label stands
        // for a separator rule, and the first null label ends the table, so there are at most 50
        // rows in all.
        String[][] pdfOutputValue = new String[50][3];
        pdfOutputValue[orderOptionCount][0] = ApplicationUtils.getMessage("message.V101.label.customerId");
        pdfOutputValue[orderOptionCount++][1] = (String)inputMap.get("customerId");
        pdfOutputValue[orderOptionCount][0] = ApplicationUtils.getMessage("message.V101.label.customerName");
        pdfOutputValue[orderOptionCount++][1] = (String)inputMap.get("customerName");
        pdfOutputValue[orderOptionCount][0] = ApplicationUtils.getMessage("message.V101.label.telephone");
        pdfOutputValue[orderOptionCount++][1] = (String)inputMap.get("customerTel");
        pdfOutputValue[orderOptionCount++][0] = "-";

        // The dynamic option rows are appended starting at the current orderOptionCount, between
        // the two separators.
        pdfOutputValue = getDynamicOrderOptionItems(pdfOutputValue);

        pdfOutputValue[orderOptionCount++][0] = "-";
        pdfOutputValue[orderOptionCount][0] = ApplicationUtils.getMessage("message.pdf.made");
        // Unlike the header, the "made" value uses the full dotted version and a lower-case OS
        // initial.
        pdfOutputValue[orderOptionCount++][1] = ApplicationUtils.getMessage("message.pdf.title4", new Object[]{version, osInitialCharacter.toLowerCase()});
        pdfOutputValue[orderOptionCount][0] = ApplicationUtils.getMessage("message.pdf.time");
        final SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        pdfOutputValue[orderOptionCount++][1] = sdFormat.format(nowDate);
        y = y - 50;
        StringBuffer glProductNameBuf = new StringBuffer();
        int productName_y = 0;
        String glProductName = "";
        for(int i = 0; i < pdfOutputValue.length; i++){
        	if(pdfOutputValue[i][0] == null){
        		break;
        	}
            // A separator moves up 3 before drawing a hairline, so with the 18 step that follows
            // it takes only 15 units of height.
            if("-".equals(pdfOutputValue[i][0])){
                y = y + 3;
                buf.append("0 w ");
                buf.append(decimalFormat.format(ORDER_LINE_COLOR_RED));
                buf.append(" ");
                buf.append(decimalFormat.format(ORDER_LINE_COLOR_GREEN));
                buf.append(" ");
                buf.append(decimalFormat.format(ORDER_LINE_COLOR_BLUE));
                buf.append(new StringBuffer().append(" RG ").append(lineStartX).append(" ").toString());
                buf.append(String.valueOf(y));
                buf.append(new StringBuffer().append(" m ").append(lineEndX).append(" ").toString());
                buf.append(String.valueOf(y));
                buf.append(" l S 0 g\r");
            }else if(pdfOutputValue[i][2] != null && "productName".equals(pdfOutputValue[i][2]) && isItemNameGL()){
            	buf.append(new StringBuffer().append("BT /F0 10 Tf ").append(lineStartX).append(" ").toString());
                buf.append(String.valueOf(y));
                buf.append(" Td (");
                buf.append(getPdfOutputText(pdfOutputValue[i][0]));
                buf.append(") Tj ET\r");
                productName_y = y;
                glProductName = pdfOutputValue[i][1];
            }else{
                buf.append(new StringBuffer().append("BT /F0 10 Tf ").append(lineStartX).append(" ").toString());
                buf.append(String.valueOf(y));
                buf.append(" Td (");
                buf.append(getPdfOutputText(pdfOutputValue[i][0]));
                buf.append(new StringBuffer().append(") Tj ").append(itemX).append(" 0 Td (").toString());
                buf.append(getPdfOutputText(pdfOutputValue[i][1]));
                buf.append(") Tj ET\r");
            }
            // Every row, including separators, moves the baseline down 18 units.
            y = y - 18;
        }
        if(isItemNameGL()){

        	// The GL product name starts at lineStartX plus itemX, the same column as other
        	// values, so both attributes must parse as integers here.
        	glProductNameBuf.append(new StringBuffer().append("BT /F1 10 Tf ").append(Integer.parseInt(lineStartX) + Integer.parseInt(itemX)).append(" ").toString());
        	glProductNameBuf.append(String.valueOf(productName_y));
        	glProductNameBuf.append(" Td (");
        	glProductNameBuf.append(getPdfOutputTextGlFont(glProductName));
        	glProductNameBuf.append(") Tj ET\r");

            // The main text is Shift_JIS bytes and the GL name is Latin-1 bytes; the stream length
            // is the sum of both byte counts, and they are passed separately so each keeps its own
            // encoding.
            byte[] contentBytes = buf.toString().getBytes(pdfCharsetName);
            int contentLength = buf.toString().getBytes(pdfCharsetName).length;
            byte[] glBytes = glProductNameBuf.toString().getBytes("ISO-8859-1");
            int glLength = glProductNameBuf.toString().getBytes("ISO-8859-1").length;
            int totalLength = contentLength + glLength;
            final StringBuffer header = new StringBuffer("<< /Length ");
            header.append(totalLength);
            header.append(" >>");
            objectStreamForGlProductName(header, contentBytes, glBytes, totalLength);
        }else{

        	// Without a GL name, the whole buffer is one Shift_JIS stream whose length is its byte
        	// count.
        	final StringBuffer header = new StringBuffer("<< /Length ");
        	header.append(buf.toString().getBytes(pdfCharsetName).length);
        	header.append(" >>");
        	objectStream(header, buf.toString().getBytes(pdfCharsetName), buf.toString().getBytes(pdfCharsetName).length);
        }
	}
	public String getPdfFileName(String userId){
		// The name is userId, a dash and nowDate formatted as yyMMdd-HHmmss.
		final SimpleDateFormat sdFormat = new SimpleDateFormat("yyMMdd-HHmmss");
		final StringBuffer fileName = new StringBuffer();
		if (userId == null){
			// A null userId falls back to the id stored in the user configuration.
			userId = Application.getInstance().getContext().getConfig().getUserConfig().getUserId();
		}
		fileName.append(userId);
		fileName.append("-");
		fileName.append(sdFormat.format(nowDate));
		// The ".pdf" extension is added on the "windows" platform, and on "mac os x" only when
		// os.version does not contain "10.8"; any other platform gets no extension.
		if(Application.getInstance().getContext().getPlatformName().equals("windows")){
			fileName.append(".pdf");
		}else if(Application.getInstance().getContext().getPlatformName().equals("mac os x")){
			String osVersion = System.getProperty("os.version").toLowerCase();
			if(osVersion.indexOf("10.8") == -1){
				fileName.append(".pdf");
			}
		}
		return fileName.toString();
	}
	private boolean isItemNameGL(){
		// The flag is the boolean product attribute itemNameGLCharacterCode of the detected spec's
		// product.
		if(AttributeUtils.getAttributeValueAsBoolean(detectedSpec
				.getParentVariation()
				.getParentProduct()
				.getAttributeSet(), "itemNameGLCharacterCode")){
			return true;
		}else{
			return false;
		}
	}
	// Escapes backslashes and parentheses for use inside a PDF string literal.
	protected String getPdfOutputTextGlFont(final String text) throws IOException{
		// Works on Latin-1 bytes, so characters outside that set become '?' when encoded, matching
		// the ISO-8859-1 bytes used for the GL stream.
		final String enc = "ISO-8859-1";
		if(text != null && !"".equals(text)){
			final ByteArrayInputStream byteInput = new ByteArrayInputStream(text.getBytes(enc));
			final ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			int c;
			while((c = byteInput.read()) != -1){
	            // Bytes 92, 40 and 41 are the backslash and parentheses; each gets a preceding
	            // backslash, so "a(b)" becomes "a\(b\)".
	            if(c == 92 || c == 40 || c == 41){
	            	byteOutput.write(92);
				}
				byteOutput.write(c);
			}
			final String escapeString = byteOutput.toString(enc);
			return escapeString;
		}else{
            // Null and empty input both yield an empty string.
            return "";
        }
	}
}
