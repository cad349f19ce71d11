/*
 * Writes a PDF to disk by hand, object by object: one order-form page, then one full-page JPEG for
 * each checked image, and finally an MD5 checksum of the finished file stamped into its header.
 * generatePdf drives a fixed sequence: begin, addMetadata, addOrderSheet, addContents, addJpeg for
 * each image, then end. begin works out in advance the object numbers that later objects will
 * receive, so this call order and the number of objects each step writes must stay in step with
 * those numbers. All writers go through objectBegin, objectOut and objectEnd, which share
 * outStream, the running byte count total and the offset table used for the cross-reference
 * section. Subclasses supply the parent number, fonts, page resources, metadata values, the order
 * sheet and the file name.
 */
package jp.co.zenrefen.filechecker.pdfgallerybox;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.config.VersionConfig;
import jp.co.zenrefen.filechecker.config.element.product.OptionItem;
import jp.co.zenrefen.filechecker.config.element.product.OrderOption;
import jp.co.zenrefen.filechecker.config.element.product.Spec;
import jp.co.zenrefen.filechecker.config.element.screeen.Screen;
import jp.co.zenrefen.filechecker.context.ApplicationContext;
import jp.co.zenrefen.filechecker.datacheck.CheckFileInfo;
import jp.co.zenrefen.filechecker.exception.ApplicationException;
import jp.co.zenrefen.filechecker.image.ICCProfile;
import jp.co.zenrefen.filechecker.util.ApplicationUtils;
import jp.co.zenrefen.filechecker.util.AttributeUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.app.VelocityEngine;

/**
 * Zenrefen PDF 出力用のPDFコンテンツを生成するためのクラスです.
 */
public abstract class GalleryBoxPdfGenerator {

    /** 参照していないPDFオブジェクト. */
    private final int PDF_DONOT_USE_PAGE = -1;

    /** PDFオブジェクト数. */
    private final int MAX_OBJECTS = 300;

    /** PDFのprodoucer属性 */
    private final String PRODUCER =
            "Zenrefen PDF Wrapper Ver 1.0";

    /** PDF文字セット. */
    protected String pdfCharsetName = "";

    /** エンコード */
    protected final String XML_CHARSET_NAME = "UTF-8";

    /** ガイド線カラー 赤 */
    protected final double ORDER_LINE_COLOR_RED = 0.171875;

    /** ガイド線カラー 緑 */
    protected final double ORDER_LINE_COLOR_GREEN = 0.32421875;

    /** ガイド線カラー 青 */
    protected final double ORDER_LINE_COLOR_BLUE = 0.45703125;

    /** PDFファイル保存パス. */
    private String saveFilePath;

    /** データ仕様. */
    protected Spec detectedSpec = null;

    /** 画像チェック結果. */
    private CheckFileInfo[] checkFileInfo = null;

    /** ファイルアウトプットストリーム. */
    private BufferedOutputStream outStream = null;

    /** 作成日時. */
    protected Date nowDate = null;

    /** バージョン. */
    protected String version = null;

    /** クリエイター. */
    private String creator = "ZENREFEN File Checker Ver ";

    /** 入力Map. */
    protected Map inputMap;

    /** 国種別. */
    protected final String COUNTRY_NAME_GLOBAL = "Global";

    /** 国種別. */
    protected final String COUNTRY_NAME_JP = "JP";

    /** PDFファイルの拡張子 */
    private final String PDF_EXTENSION = ".pdf";

    /** PDF用10進数記号. */
    private final char DECIMAL_SEPARATOR = '.';

    /** PDF用 10進数フォーマット. */
    protected DecimalFormatSymbols decimalFormatSymbols;

    // ---------------- PDF内部項目. ---------------.
    int bg_info;
    /**
     * Object number where the font objects start; begin sets it to 3, right after the catalog (1)
     * and the info dictionary (2).
     */
    int bg_font;
    /**
     * Number the next object will get; objectBegin records its offset and objectEnd advances it,
     * so objects are numbered strictly in the order they are written.
     */
    int objCount;
    int bg_pattern;
    /**
     * First page object; pages occupy bg_page through bg_page + pages - 1, with the order-form
     * page first.
     */
    int bg_page;
    int bg_meta;
    int bg_content;
    int bg_image;
    int parent;
    /**
     * Bytes written to outStream so far, used as the start offset of each object and of the xref
     * section; every write must add exactly the number of bytes it wrote.
     */
    long total;
    /**
     * Start offset of each object, indexed by object number; index 0 is unused and end stores the
     * xref position at the last index, so objCount must stay below MAX_OBJECTS.
     */
    long[] offset = new long[MAX_OBJECTS];
    /**
     * One page per image plus the order-form page; images holds the image count alone.
     */
    int pages;
    int images;
    /**
     * Order-form page size in points, filled by setOrderFormPageSize.
     */
    double textX;
    double textY;

    String bookType;
    String title;
    String subject;
    /**
     * ICC profile bytes of the first checked image; when non-null they pick the default color
     * space and are embedded as their own stream object.
     */
    byte[] profile;

    /** 注文タイトル域の行数. */
    protected int orderOptionCount = 0;

    /**
     * コンストラクタ.
     * @param detectedSpec データ仕様
     * @param checkFileInfo 画像チェック結果
     * @param inputMap 入力項目マップ
     * @param nowDate 作成日時
     */
    public GalleryBoxPdfGenerator(Spec detectedSpec,
            CheckFileInfo[] checkFileInfo,
            Map inputMap,
            Date nowDate) {

        // generatePdf reads element 0 of checkFileInfo, so the array must hold at least one entry
        // by then.
        this.detectedSpec = detectedSpec;
        this.checkFileInfo = checkFileInfo;
        this.inputMap = inputMap;
        this.nowDate = nowDate;

        // Fixing '.' as the decimal separator keeps numbers in valid PDF syntax under any default
        // locale; under a locale that uses ',' a MediaBox would otherwise read "595,28".
        this.decimalFormatSymbols = new DecimalFormatSymbols();
        this.decimalFormatSymbols.setDecimalSeparator(DECIMAL_SEPARATOR);

        // The current version from the configuration is appended to the creator text that
        // objectInfo writes as /Creator.
        ApplicationContext context =
                Application.getInstance().getContext();
        VersionConfig currentVersionConfig =
                context.getConfig().getVersionConfig();
        this.version =
            currentVersionConfig.getCurrentVersion().getVersion();

        this.creator = new StringBuffer().append(creator).append(version)
                .toString();
    }

    /**
     * PDFを生成します.
     * @param saveFilePath 保存
     * @return 出力結果
     */
    public GalleryBoxPdfOutputResult generatePdf(String saveFilePath) {

        // The result starts as failure and becomes true only after the checksum is written, so an
        // early return or an exception leaves it false and the finally block deletes the partial
        // file.
        GalleryBoxPdfOutputResult pdfOutputResult =
            new GalleryBoxPdfOutputResult();
        pdfOutputResult.setResult(false);
        // The normalized path is used for every file operation, while the path set on the result
        // at the end is the argument as passed.
        this.saveFilePath = castSaveFilePath(saveFilePath);

        RandomAccessFile randomAccess = null;
        int fileOpenCount = 0;
        try {
            this.outStream =
                new BufferedOutputStream(new FileOutputStream(this.saveFilePath));
            // title is left null, so objectInfo writes no /Title; the subject and the ICC profile
            // come from the first image only.
            CheckFileInfo checkFileInfo =
                this.checkFileInfo[0];
            this.title = null;
            this.subject = checkFileInfo.getDescription();
            this.profile = checkFileInfo.getColorProfile();
            // Example: three images give pages = 4 and images = 3.
            this.pages = this.checkFileInfo.length + 1;
            this.images = this.checkFileInfo.length;

            // Must run before begin, because objectPages writes textX and textY into the
            // order-form MediaBox.
            setOrderFormPageSize();

            // begin writes the header placeholder and every object up to the page objects;
            // addMetadata must come next, because its stream is expected at bg_meta = bg_page +
            // pages.
            begin();

            // A template failure is reported as message.error.302; the finally block then closes
            // and deletes the partly written file.
            if (!addMetadata()) {
                pdfOutputResult.setResult(false);
                pdfOutputResult.setMessageId("message.error.302");
                return pdfOutputResult;
            }

            // Objects are numbered in write order, so this step must write exactly one object,
            // which becomes bg_content, the order-form page's contents; more or fewer would shift
            // every later content and image object off the numbers begin reserved.
            addOrderSheet();

            addContents(pages);
            // Images are written in checkFileInfo order, so image i becomes object bg_image + i
            // and XObject /Im(i+1), matching the names used in the content streams.
            for (int i = 0; i < this.images; ++i) {
                CheckFileInfo fileInfo = this.checkFileInfo[i];
                addJpeg(fileInfo);
            }
            // end writes the xref and trailer and closes outStream; the file is then reopened for
            // the checksum.
            end();

            // ファイルを開ける回数をカウントする.
            fileOpenCount = 0;
            // Reopens the file for writing, up to 10 attempts one second apart; after the tenth
            // FileNotFoundException it goes to the outer handler and becomes message.error.302.
            while (true) {
                try {
                    ++fileOpenCount;
                    randomAccess = new RandomAccessFile(this.saveFilePath, "rw");
                    break;

                } catch (FileNotFoundException ex) {
                    if (fileOpenCount < 10) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // If the sleep is interrupted, the interrupt flag is restored, the
                            // failure message is preset and the loop tries again.
                            Thread.currentThread().interrupt();
                            pdfOutputResult.setResult(false);
                            pdfOutputResult.setMessageId("message.error.302");
                            continue;
                        }
                    } else {
                        throw ex;
                    }
                }
            }

            // On success getCheckSum closes randomAccess itself; on failure the handle is closed
            // here first so the delete in finally can remove the file.
            if (!getCheckSum(randomAccess)) {
                // 失敗したファイルを削除できるよう先に閉じる
                randomAccess.close();
                pdfOutputResult.setResult(false);
                pdfOutputResult.setMessageId("message.error.302");
                return pdfOutputResult;
            }
            pdfOutputResult.setResult(true);

        } catch (FileNotFoundException eofex) {
            // FileNotFoundException is caught before its superclass IOException, so open failures
            // map to message.error.302 and other I/O failures to message.error.303, unless a
            // message was already set.
            pdfOutputResult.setResult(false);
            if(pdfOutputResult.getMessageId() == null ||
               pdfOutputResult.getMessageId().equals("")){
                pdfOutputResult.setMessageId("message.error.302");

            }
            return pdfOutputResult;
        } catch (IOException eofex) {
            pdfOutputResult.setResult(false);
            if(pdfOutputResult.getMessageId() == null ||
               pdfOutputResult.getMessageId().equals("")){
                pdfOutputResult.setMessageId("message.error.303");

            }
            return pdfOutputResult;

        } finally {
            try {
                // Closing here also covers exits before end ran; any failed result deletes the
                // file at the normalized path.
                if (this.outStream != null) {
                    this.outStream.close();
                    if (!pdfOutputResult.getResult()) {
                        File deleteFile = new File(this.saveFilePath);
                        deleteFile.delete();
                    }
                }

                if (randomAccess != null) {
                    randomAccess.close();
                }

            } catch (IOException e) {
                // A return inside finally replaces any earlier return, so a failed close yields
                // failure with message.error.303 even after a successful checksum, and the file is
                // kept.
                pdfOutputResult.setResult(false);
                pdfOutputResult.setMessageId("message.error.303");
                return pdfOutputResult;
            }
        }

        // Reached only after the checksum was written and every close succeeded, since every
        // failure path returns earlier.
        pdfOutputResult.setFilePath(saveFilePath);
        return pdfOutputResult;
    }

    /**
     * PDFを生成するコンテンツ名を生成します.
     * 拡張子が「pdf」以外の場合は「pdf」を付加します.
     * <br />
     * 拡張子が無い場合は「pdf」を付加します.
     * @param saveFilePath PDFファイル保存パス
     * @return PDFを生成する場合のコンテンツ名
     */
    private String castSaveFilePath(String saveFilePath) {

        // Compares the text from the last dot onward with ".pdf", case-sensitively: "order"
        // becomes "order.pdf", "order.pdf" stays as it is, and "order.PDF" becomes
        // "order.PDF.pdf". The last dot may sit in a directory name, in which case ".pdf" is
        // appended as well.
        String extension = "";

        int endIdx = saveFilePath.lastIndexOf(".");
        if (endIdx != -1) {
            extension = saveFilePath.substring(endIdx);
            if (!extension.equals(PDF_EXTENSION)) {
                saveFilePath = new StringBuffer().append(saveFilePath)
                    .append(".pdf").toString();
            }
        } else {
            saveFilePath = new StringBuffer().append(saveFilePath)
                .append(".pdf").toString();
        }
        return saveFilePath;
    }

    /**
     * 画面パラメータからオーダーフォームのサイズを決定します.
     */
    protected void setOrderFormPageSize() {

        // Looks up screen "P100" for the user's locale and platform and reads its integer width
        // and height attributes as millimetres; getM2d turns 210 into 210 * 72 / 25.4 ≈ 595.28
        // points.
        ApplicationContext applicationContext =
            Application.getInstance().getContext();
        String localeName =
            applicationContext.getConfig().getUserConfig().getLocaleName();

        Screen screen =
            applicationContext.getConfig().getScreenConfig()
                .getLanguage(localeName).getScreen("P100",
                    applicationContext.getPlatformName());

        int width = AttributeUtils.getAttributeValueAsInt(screen
            .getAttributeSet(), "width");
        int height = AttributeUtils.getAttributeValueAsInt(screen
            .getAttributeSet(), "height");

        this.textX = getM2d(width);
        this.textY = getM2d(height);
    }

    /**
     * MD5チェックサムの値を取得します.
     * @param randomAccessFile ランダムアクセスファイル
     * @throws IOException IO例外
     * @return 成功すればTrue
     */
    private boolean getCheckSum(RandomAccessFile randomAccessFile)
            throws IOException {

        // ---------------------- チェックサム値を取得してみる. -----------.
        this.outStream.flush();

        // Reads the finished file through its own read-only handle in 1024-byte chunks and feeds
        // every byte to MD5, so the digest covers the file while its header still holds the 32 X
        // placeholder characters; checking the stamp means putting that placeholder back before
        // hashing.
        RandomAccessFile inStream =
            new RandomAccessFile(this.saveFilePath, "r");
        inStream.seek(0L);

        MessageDigest md = null;
        try {
            byte[] buff = new byte[1024];
            md = MessageDigest.getInstance("MD5");
            int actualCount = 0;
            while ((actualCount = inStream.read(buff, 0, buff.length)) != -1) {
                md.update(buff, 0, actualCount);
            }
        } catch (IOException e) {
            return false;

        } catch (NoSuchAlgorithmException e) {
            return false;

        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    return false;
                }
            }
        }
        // md is non-null here, since every failure inside the try returns false first.
        byte[] digest = md.digest();

        final char[] HEX = {
                '0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'
        };
        StringBuffer sb = new StringBuffer();
        // Each digest byte becomes two lowercase hex digits taken from its unsigned value: a byte
        // of -1 maps to 255, and 255 / 16 = 15 and 255 % 16 = 15 give "ff"; 16 bytes give 32
        // characters, exactly the placeholder length.
        for (int i = 0; i < digest.length; i++) {
            sb.append(HEX[byte2int(digest[i])/16]);
            sb.append(HEX[byte2int(digest[i])%16]);
        }

        String ret = sb.toString();

        // Offset 19 is "%PDF-1.4\r" (9 bytes) plus "%CHECKSUM=" (10 bytes), so the hex string
        // overwrites the X characters in place and no offset recorded in the xref moves.
        randomAccessFile.seek(19);
        randomAccessFile.write(ret.getBytes());
        // The caller's handle is closed here, so the close in generatePdf's finally is a second
        // close of it.
        randomAccessFile.close();
        return true;
    }

    /**
     * Byteをint値に型変換を行います.
     * @param b バイト
     * @return 型変換した整数
     */
    private int byte2int(byte b) {
        // Masking with 0xFF maps the signed byte to 0–255, e.g. -102 becomes 154.
        return b & 0x0FF;
    }

    /**
     * PDF生成開始メソッド.
     * @throws IOException IO例外
     */
    private void begin() throws IOException {
        // total restarts at 0 because xref offsets count from the first header byte.
        this.total = 0;
        StringBuffer buf = new StringBuffer();
        buf.append("%PDF-1.4\r");
        // Thirty-two X characters reserve room for the MD5 hex string that getCheckSum writes at
        // offset 19 once the file is complete.
        buf.append("%CHECKSUM=XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX\r");

        buf.append("%Asukanet\r\n");
        objectOut(buf.toString());

        // Object 1 is the catalog that objectCatalog writes next; the trailer names it as /Root.
        this.objCount = 1;
        this.bg_info = this.objCount + 1;
        this.bg_font = this.bg_info + 1;
        this.bg_pattern = PDF_DONOT_USE_PAGE;
        // setParent must set parent to the number objectPages will receive, which is 3 plus
        // however many objects objectFont writes.
        setParent();
        // Example: with parent 5, a profile and 3 images (pages = 4), the ICC stream is 6, pages
        // are 7–10, metadata is 11, contents are 12–15 and images are 16–18. Without a profile the
        // ICC slot disappears and every later number drops by one.
        this.bg_page = this.parent + (this.profile != null ? 2 : 1);
        this.bg_meta = this.bg_page + this.pages;
        this.bg_content = this.bg_meta + 1;
        this.bg_image = this.bg_content + this.pages;

        // These four must run in this order, matching the numbering worked out above.
        objectCatalog();
        objectInfo();
        objectFont();
        objectPages();
    }

    /**
     * 親PDFオブジェクト番号を設定します.
     */
    protected abstract void setParent();

    /**
     * PDF出力終了メソッド.
     * @throws IOException IO例外
     */
    private void end() throws IOException {
        try {
            StringBuffer buf = new StringBuffer();
            // The xref starts right after the last object, so its offset is stored at
            // offset[objCount] and repeated after startxref.
            this.offset[this.objCount] = this.total;
            // The subsection "0 N", with N = objCount, covers object 0, the free-list head, plus
            // objects 1 to objCount - 1.
            buf.append("xref\r0 ");
            buf.append(String.valueOf(this.objCount));
            buf.append("\r0000000000 65535 f \r");

            for (int i = 1; i < this.objCount; ++i) {
                DecimalFormat decimalFormat = new DecimalFormat();
                decimalFormat.setDecimalFormatSymbols(this.decimalFormatSymbols);
                decimalFormat.applyPattern("0000000000");
                // Each entry is the offset zero-padded to ten digits, e.g. 1234 gives "0000001234
                // 00000 n \r".
                buf.append(decimalFormat.format(this.offset[i])).append(
                                " 00000 n \r");
            }

            // /Size equals objCount, one more than the highest object number.
            buf.append("trailer\r<<\r/Size ");
            buf.append(String.valueOf(this.objCount));
            buf.append("\r/Root 1 0 R\r/Info ");
            buf.append(String.valueOf(this.bg_info));
            buf.append(" 0 R\r>>\r");

            buf.append("startxref\r");
            buf.append(this.offset[this.objCount]);
            buf.append("\r%%EOF\r");
            objectOut(buf.toString());

            this.outStream.flush();

        } finally {
            // Closing here ends writing; the checksum step later works through new file handles.
            this.outStream.close();
        }
    }

    /**
     * PDF Catalog 情報
     * @throws IOException IO例外
     */
    private void objectCatalog() throws IOException {
        // The catalog points at the Pages tree (parent), opens on the first page fitted to the
        // window, and links the metadata stream at bg_meta, all by the numbers begin reserved.
        objectBegin();

        StringBuffer buf = new StringBuffer();
        buf.append("<<\r");
        buf.append("/Type /Catalog\r");
        buf.append(new StringBuffer().append("/Pages ").append(this.parent)
                        .append(" 0 R\r").toString());
        buf.append("/PageLayout /SinglePage\r");
        buf.append(new StringBuffer().append("/OpenAction << /S /GoTo /D [ ")
                        .append(this.bg_page).append(" 0 R /Fit ] >>\r")
                        .toString());

        objectOut(buf.toString());

        // Page labels: index 0 gets the prefix "info" and each later page j a two-digit prefix, so
        // with pages = 4 the labels read info, 01, 02, 03.
        int i = 0;

        StringBuffer buf2 = new StringBuffer();
        buf2.append("/PageLabels << /Nums [\r");
        buf2
                .append(new StringBuffer().append(i++).append(
                        " << /P (info) >>\r").toString());
        objectOut(buf2.toString());

        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setDecimalFormatSymbols(this.decimalFormatSymbols);
        decimalFormat.applyPattern("00");

        for (int j = 1; j < this.pages; ++j) {
            objectOut(new StringBuffer().append(i).append(" << /P (").append(
                            decimalFormat.format(j)).append(") >>\r")
                            .toString());
            ++i;
        }
        // Closes the Nums array and the PageLabels dictionary; the catalog dictionary itself
        // closes after /Metadata below.
        objectOut("]\r>>\r");

        objectOut(new StringBuffer().append("/Metadata ").append(this.bg_meta)
                        .append(" 0 R\r>>").toString());
        objectEnd();
    }

    /**
     * PDF Info 情報
     * @throws IOException IO例外
     */
    private void objectInfo() throws IOException {

        // Title and Subject go through objectUOut as UTF-16BE; generatePdf leaves title null, so
        // only Subject appears, and only when the first image has a description.
        objectBegin();
        objectOut("<<\r");
        if (this.title != null) {
            objectOut("/Title (");
            objectUOut(this.title);
            objectOut(")\r");
        }
        if (this.subject != null) {
            objectOut("/Subject (");
            objectUOut(this.subject);
            objectOut(")\r");
        }
        SimpleDateFormat sdFormat =
            new SimpleDateFormat("yyyyMMddHHmmss");

        StringBuffer nowDateBuf = new StringBuffer();
        nowDateBuf.append("D:");

        // The date is written as "D:yyyyMMddHHmmss" followed by the zone offset in the form
        // HH'mm'.
        nowDateBuf.append(sdFormat.format(this.nowDate));
        TimeZone tz = TimeZone.getDefault();

        // The offset is in minutes at nowDate itself, so daylight saving is applied. For +9 hours
        // rawOffset is 540, giving "+09'00'"; for -3:30 it is -210, hours -3 (the division
        // truncates toward zero) and minutes 30, giving "-03'30'".
        int rawOffset = tz.getOffset(this.nowDate.getTime()) / 60000;
        int hours = rawOffset / 60;
        int minutes = Math.abs(rawOffset) % 60;

        String hrStr = "";
        if (Math.abs(hours) < 10) {
            if (hours < 0) {
                hrStr = new StringBuffer().append("-0").append(Math.abs(hours))
                                .toString();
            } else {
                hrStr = new StringBuffer().append("0").append(Math.abs(hours))
                                .toString();
            }
        } else {
            hrStr = Integer.toString(hours);
        }

        String minStr = minutes < 10 ? new StringBuffer().append("0").append(
                        Integer.toString(minutes)).toString() : Integer
                        .toString(minutes);

        // Only non-negative offsets get a "+" here; negative ones already carry "-" inside hrStr.
        String tzStr = new StringBuffer().append(
                        rawOffset >= 0 ? "+" : "").append(hrStr)
                        .append("'").append(minStr).append("'").toString();

        nowDateBuf.append(tzStr);

        objectOut(new StringBuffer().append("/Creator (").append(this.creator)
                        .append(")\r").toString());
        objectOut(new StringBuffer().append("/Producer (").append(PRODUCER)
                        .append(")\r").toString());
        objectOut(new StringBuffer().append("/ModDate (").append(
                nowDateBuf.toString()).append(")\r").toString());
        // ModDate and CreationDate carry the same timestamp.
        objectOut(new StringBuffer().append("/CreationDate (").append(
                nowDateBuf.toString()).append(")\r>>").toString());

        objectEnd();
    }

    /**
     * PDFフォント設定.
     * @throws IOException IO例外
     */
    protected abstract void objectFont() throws IOException;

    /**
     * PDFページ設定.
     * @throws IOException IO例外
     */
    private void objectPages() throws IOException {

        // Writes the Pages tree with the shared resources, then the ICC stream when there is a
        // profile, then one Page object per page; the objectBegin below must land on object number
        // parent.
        int j = 0;
        ICCProfile iccProfile = new ICCProfile();

        objectBegin();

        // Two decimals and at least one integer digit, e.g. 595.2756 gives "595.28".
        DecimalFormat decimalFormat = new DecimalFormat("#####0.00");
        decimalFormat.setDecimalFormatSymbols(this.decimalFormatSymbols);

        objectOut("<<\r/Type /Pages\r/Kids [");

        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < this.pages; ++i) {
            buf.append(" ");
            buf.append(String.valueOf(this.bg_page + i));
            buf.append(" 0 R");
        }
        buf.append(" ]\r/Count ");
        buf.append(String.valueOf(this.pages));

        // Resources sit on the Pages object and are inherited by every page, so the order form and
        // the image pages share fonts, images and color space.
        buf
                .append("\r/Resources << /ProcSet [ /PDF /Text /ImageB /ImageC ]\r");

        if (this.profile != null) {
            iccProfile.parse(this.profile);
            buf.append("/ColorSpace << /Default");

            // The component count picks the default color space: 1 gives Gray, 4 gives CMYK, any
            // other count gives RGB.
            switch (iccProfile.getColors()) {
            case 1:
                buf.append("Gray");
                break;
            case 4:
                buf.append("CMYK");
                break;
            default:
                buf.append("RGB");
                break;
            }

            buf.append(" [ /ICCBased ");
            // The Pages object is still open, so objCount + 1 is the number the ICC stream gets
            // right after objectEnd; this is why begin adds 2 to parent when a profile exists.
            buf.append(String.valueOf(this.objCount + 1));
            buf.append(" 0 R ] >>\r");
        }
        // The subclass text goes in as it is, between the ColorSpace and XObject entries of the
        // Resources dictionary.
        buf.append(getPageFontDefinition());

        buf.append("/XObject <<");
        int i = 1;
        // Image j is named /Im(j+1) and points at bg_image + j, the same names the content streams
        // draw.
        for (j = 0; j < this.images; ++j) {
            buf.append(" /Im").append(String.valueOf(i)).append(" ").append(
                    String.valueOf(this.bg_image + j)).append(" 0 R");
            ++i;
        }
        // Pattern entries P1 and P2 appear only when a subclass replaced the sentinel in
        // bg_pattern, and they then refer to two consecutive objects.
        if (this.bg_pattern != PDF_DONOT_USE_PAGE) {
            buf.append(" >>\r/Pattern << /P1 ")
                    .append(String.valueOf(this.bg_pattern))
                    .append(" 0 R /P2 ")
                    .append(String.valueOf(this.bg_pattern + 1))
                    .append(" 0 R >>\r>>\r>>");
        } else {
            // Closes the XObject dictionary, the Resources dictionary and the Pages dictionary in
            // turn.
            buf.append(" >>\r>>\r>>");
        }
        objectOut(buf.toString());
        objectEnd();

        // 色設定
        if (this.profile != null) {
            StringBuffer bufStream = new StringBuffer();
            bufStream.append("<< /N ").append(
                    String.valueOf(iccProfile.getColors()));
            bufStream.append(" /Length ").append(
                    String.valueOf(iccProfile.getSize())).append(" >>");
            // objectStream adds iccProfile.getSize() to total, so that value must equal the byte
            // length of profile for the offsets to stay right.
            objectStream(bufStream, this.profile, iccProfile.getSize());
        }

        // 1ページ分
        i = 0;
        // The first page is the order form, sized textX by textY, with its contents at bg_content.
        objectBegin();

        StringBuffer textBuf = new StringBuffer();
        textBuf.append("<<\r");
        textBuf.append("/Type /Page\r");
        textBuf.append("/Parent ").append(String.valueOf(this.parent)).append(
                " 0 R\r");
        textBuf.append("/Contents ").append(
                String.valueOf(this.bg_content + i)).append(" 0 R\r");
        textBuf.append(new StringBuffer().append("/MediaBox [ 0 0 ").append(
                decimalFormat.format(this.textX)).append(" ").append(
                decimalFormat.format(this.textY)).append(" ]\r").toString());

        textBuf.append(">>");
        objectOut(textBuf.toString());

        objectEnd();
        ++i;

        // 画像数分
        int mediaBoxIdx = 0;
        // mediaBoxIdx walks checkFileInfo while i walks the pages, so page i shows image i - 1,
        // with its MediaBox taken from that image's width and height, the same values addContents
        // uses for scaling.
        for (; i < this.pages; ++i) {
            objectBegin();

            StringBuffer bodyBuf = new StringBuffer();
            bodyBuf.append("<<\r");
            bodyBuf.append("/Type /Page\r");
            bodyBuf.append("/Parent ").append(String.valueOf(this.parent))
                            .append(" 0 R\r");
            bodyBuf.append("/Contents ").append(
                    String.valueOf(this.bg_content + i)).append(" 0 R\r");

            BigDecimal width = checkFileInfo[mediaBoxIdx].getWidth();
            BigDecimal height = checkFileInfo[mediaBoxIdx].getHeight();
            bodyBuf.append(new StringBuffer().append("/MediaBox [ 0 0 ")
                    .append(decimalFormat.format(width)).append(" ").append(
                            decimalFormat.format(height)).append(" ]\r")
                            .toString());
            ++mediaBoxIdx;
            bodyBuf.append(">>");
            objectOut(bodyBuf.toString());
            objectEnd();
        }
    }

    /**
     * ページのフォント定義を取得します.
     * @return フォント定義
     */
    protected abstract String getPageFontDefinition();

    /**
     * PDF Stream設定.
     * @param header 出力ストリーム
     * @param data バイトデータ
     * @param length データ長
     * @throws IOException IO例外
     */
    protected void objectStream(StringBuffer header, byte[] data,
                                long length) throws IOException {
        // total grows by length rather than data.length, so callers must pass the exact byte count
        // of data.
        objectBegin();
        header.append("\rstream\r\n");
        objectOut(header.toString());
        this.outStream.write(data);
        this.total += length;
        objectOut("\rendstream");
        objectEnd();
    }

    /**
     * PDF Stream設定(GlProductNameなどを2つに分けて出力).
     * @param header 出力ストリーム
     * @param data1 バイトデータ
     * @param data2 バイトデータ
     * @param length データ長(data1 + data2)
     * @throws IOException IO例外
     */
    protected void objectStreamForGlProductName(
            StringBuffer header,
            byte[] data1,
            byte[] data2,
            long length) throws IOException {

        // Same as objectStream with two arrays written back to back; length must be the sum of
        // both array lengths.
        objectBegin();
        header.append("\rstream\r\n");
        objectOut(header.toString());
        this.outStream.write(data1);
        this.outStream.write(data2);
        this.total += length;
        objectOut("\rendstream");
        objectEnd();
    }

    /**
     * Metadata設定.
     * @return 実行結果。成功すればTrue
     * @throws IOException IO例外
     */
    private boolean addMetadata() throws IOException {

        String xmlData = null;
        // The XML template comes from the product above the detected spec's variation; Velocity
        // fills in the values the subclass puts into the context.
        xmlData = detectedSpec.getParentVariation().getParentProduct()
            .getXmlTemplate().getContents();

        StringWriter stringWriter = new StringWriter();

        try {
            Velocity.init();
            VelocityContext velocityContext = new VelocityContext();
            setMetaDataValue(velocityContext);
            VelocityEngine velocityEngine = new VelocityEngine();
            velocityEngine.evaluate(velocityContext, stringWriter, "fileCheckerVelocity", xmlData);

        } catch (Exception e) {
            // Any exception during evaluation, including one from setMetaDataValue, becomes false
            // instead of propagating.
            return false;
        }

        StringBuffer bufStream = new StringBuffer();
        // /Length counts UTF-8 bytes, not characters, so non-ASCII text in the XML still gives the
        // right /Length and the right total.
        long length = stringWriter.toString().getBytes(XML_CHARSET_NAME).length;
        bufStream.append("<< /Length ").append(String.valueOf(length));
        bufStream.append(" /Type /Metadata /Subtype /XML>>");
        // The stream lands at bg_meta only because it is the first object written after begin.
        objectStream(bufStream, stringWriter.toString().getBytes(XML_CHARSET_NAME), length);

        return true;
    }

    /**
     * 入力された情報を設定します.
     * @param velocityContext Velocityのコンテキス
     * @throws UnsupportedEncodingException xml置換時エンコーディング指定不正
     */
    protected abstract void setMetaDataValue(VelocityContext velocityContext)
                                     throws UnsupportedEncodingException;


    /**
     * オプション情報を設定します.
     * 存在しないエンコーディング指定で、XMLのエスケープ処理ができない場合に
     * 例外を返却します.
     * @param velocityContext ベロシティコンテキスト
     * @param velocityPutKey 変換後velocity上で使用するｷｰ
     * @param orderOption オーダーオプション
     * @param inputValue 入力値
     * @throws UnsupportedEncodingException velocity処理時のエンコード名指定が不正
     */
    protected void putFiveOptionValue(VelocityContext velocityContext,String velocityPutKey,
                                    OrderOption orderOption,String inputValue)throws UnsupportedEncodingException{
        // With option items, the input is matched against each item in display order, and each hit
        // puts the item's five values under key, key_2 … key_5, all XML-escaped. An item without a
        // message id matches on its name, an item with one matches on its localized message.
        if(orderOption != null && orderOption.getOptionItemSet().size() > 0){
                 //- オプションアイテムがある場合.
                 int optionItemHitCount =0;
                 Collection orderOptionValues =
                     AttributeUtils.getDisplayOrderSortedList(
                             orderOption.getOptionItemSet());
                 Iterator orderOptionItr = orderOptionValues.iterator();
                 while(orderOptionItr.hasNext()){
                     OptionItem selectOptionItem =(OptionItem) orderOptionItr.next();
                    //-メッセージがある場合はメッセージを取得して使用
                    //-ない場合は定数を使用する.
                    if(StringUtils.isBlank(selectOptionItem.getMessageId())){
                         if(selectOptionItem.getName().equals(inputValue)){
                             velocityContext.put(velocityPutKey, escapeXmlStr(selectOptionItem.getValue()));
                             velocityContext.put(velocityPutKey+"_2",escapeXmlStr(selectOptionItem.getValue2()));
                             velocityContext.put(velocityPutKey+"_3",escapeXmlStr(selectOptionItem.getValue3()));
                             velocityContext.put(velocityPutKey+"_4",escapeXmlStr(selectOptionItem.getValue4()));
                             velocityContext.put(velocityPutKey+"_5",escapeXmlStr(selectOptionItem.getValue5()));
                             optionItemHitCount++;
                         }

                    }else{
                        String optionItemMsgValue =
                            ApplicationUtils.getMessage(selectOptionItem.getMessageId());
                        if(optionItemMsgValue.equals(inputValue)){
                             velocityContext.put(velocityPutKey, escapeXmlStr(selectOptionItem.getValue()));
                             velocityContext.put(velocityPutKey+"_2",escapeXmlStr(selectOptionItem.getValue2()));
                             velocityContext.put(velocityPutKey+"_3",escapeXmlStr(selectOptionItem.getValue3()));
                             velocityContext.put(velocityPutKey+"_4",escapeXmlStr(selectOptionItem.getValue4()));
                             velocityContext.put(velocityPutKey+"_5",escapeXmlStr(selectOptionItem.getValue5()));
                             optionItemHitCount++;
                        }
                    }

                    //- 2つ以上にヒットする場合は例外を返して終了する
                    if(optionItemHitCount > 1){
                      throw new ApplicationException("message.error.999");
                    }
                 }
                 //- ヒット0件の場合の処理.
                 if(optionItemHitCount == 0){
                     //-ヒットしない場合は空文字を使用する.
                     velocityContext.put(velocityPutKey, "");
                     // With no match all five keys are set to empty strings, so the template
                     // always finds them.
                     velocityContext.put(velocityPutKey+"_2","");
                     velocityContext.put(velocityPutKey+"_3","");
                     velocityContext.put(velocityPutKey+"_4","");
                     velocityContext.put(velocityPutKey+"_5","");
                 }

             }else{
                 //- オプションアイテムがない場合は
                 //- 入力値をそのまま設定する.
                 Object setValue = inputMap.get(velocityPutKey);
                 // A null option or one without items comes here; the value is read from inputMap
                 // under velocityPutKey itself, not from inputValue, and a missing entry becomes
                 // "".
                 if (setValue == null) {
                     setValue = "";
                 }
                 velocityContext.put(velocityPutKey,
                         escapeXmlStr(setValue));
                 velocityContext.put(velocityPutKey+"_2","");
                 velocityContext.put(velocityPutKey+"_3","");
                 velocityContext.put(velocityPutKey+"_4","");
                 velocityContext.put(velocityPutKey+"_5","");
             }
    }

    /**
     * XMLの文字リテラルのエスケープ処理を行います.
     * 存在しないエンコーディング名で実行時、例外を返却します.
     * @param obj 変換対象文字列
     * @throws UnsupportedEncodingException 存在しないエンコーディング指定
     * @return 変換後の文字列
     */
    protected Object escapeXmlStr(Object obj)
    throws UnsupportedEncodingException{

        // Both null and "" give ""; any other object is escaped through its toString(), so a
        // number is escaped as its text.
        if (obj == null || "".equals(obj)) {
            return "";
        }

        String str = obj.toString();
        // Works on UTF-8 bytes: every tested value is below 0x80, while every byte of a multi-byte
        // UTF-8 character is 0x80 or above, so such characters pass through untouched and the
        // bytes decode back as UTF-8 at the end.
        ByteArrayInputStream byteInput =
            new ByteArrayInputStream(
                    str.getBytes(this.XML_CHARSET_NAME));
        ByteArrayOutputStream byteOutput =
            new ByteArrayOutputStream();

        int c;
        while ((c = byteInput.read()) != -1) {

            // Each of the five tested bytes is replaced by a short ASCII sequence that starts with
            // 0x26; all other bytes are copied as they are.
            if (c == 0x0022) {
                byteOutput.write((byte)0x26);
                byteOutput.write((byte)0x71);
                byteOutput.write((byte)0x75);
                byteOutput.write((byte)0x6F);
                byteOutput.write((byte)0x74);
                byteOutput.write((byte)0x3B);

            } else if (c == 0x0026) {
                byteOutput.write((byte)0x26);
                byteOutput.write((byte)0x61);
                byteOutput.write((byte)0x6D);
                byteOutput.write((byte)0x70);
                byteOutput.write((byte)0x3B);

            } else if (c == 0x0027) {
                byteOutput.write((byte)0x26);
                byteOutput.write((byte)0x61);
                byteOutput.write((byte)0x70);
                byteOutput.write((byte)0x6F);
                byteOutput.write((byte)0x73);
                byteOutput.write((byte)0x3B);

            } else if (c == 0x003C) {
                byteOutput.write((byte)0x26);
                byteOutput.write((byte)0x6C);
                byteOutput.write((byte)0x74);
                byteOutput.write((byte)0x3B);

            } else if (c == 0x003E) {
                byteOutput.write((byte)0x26);
                byteOutput.write((byte)0x67);
                byteOutput.write((byte)0x74);
                byteOutput.write((byte)0x3B);

            } else {
                  byteOutput.write(c);
            }
        }
        String escapeString =
                byteOutput.toString(this.XML_CHARSET_NAME);

        return escapeString;
    }
    /**
     * このPDFガイドプロダクトのオーダー情報を記述します.
     * @throws IOException IO例外
     */
    protected abstract void addOrderSheet() throws IOException;

    /**
     * オーダーオプションアイテム列挙.
     * @param pdfOutputValue 出力値
     * @return 出力値
     */
    protected String[][] getDynamicOrderOptionItems(String[][] pdfOutputValue) {

        // For each order option of the product, in display order, looks for an input under the
        // option's name; when the option is marked for PDF output and the input is accepted, it
        // appends a row of display name, raw input and option name.
        String optionValue = null;
        String optionDisplayName = null;
        String orderOptionName = null;
        SortedMap orderOptionSet =
            this.detectedSpec.getParentVariation().getParentProduct()
                .getOrderOptionSet();
        Collection orderOptionValues =
            AttributeUtils.getDisplayOrderSortedList(orderOptionSet);

        Iterator orderOptionItr = orderOptionValues.iterator();
        while (orderOptionItr.hasNext()) {
            OrderOption orderOption = (OrderOption) orderOptionItr.next();
            orderOptionName = orderOption.getName();

            // -プロダクト画面からの表示文字列を取得する.
            optionDisplayName = orderOption.getDisplayName();

            // -メッセージがある場合はメッセージを取得して使用
            // -ない場合は定数を使用する.
            if (!StringUtils.isBlank(orderOption.getMessageId())) {
                // A non-blank message id replaces the display name with the localized message.
                optionDisplayName = ApplicationUtils.getMessage(orderOption
                        .getMessageId());
            }

            // Scans every input key for one equal to the option name; the break below ends the
            // scan once a row is written.
            Iterator itr = this.inputMap.keySet().iterator();
            while (itr.hasNext()) {
                optionValue = (String) itr.next();
                // -マッチした判定
                if (orderOptionName.equals(optionValue)) {
                    // -PDFの出力対象のオプションのみ判定する
                    // -PDF情報の出力対象とする設定がされている場合のみ処理する
                    if (orderOption.getPdfOutput()) {

                        // -選択項目を含むかどうかの判定
                        String selectedValue =
                            (String) this.inputMap.get(optionValue);
                        boolean hit = false;
                        Iterator orderKeyItr =
                            orderOption.getOptionItemSet().keySet().iterator();
                        Object itemValue = "";
                        // Items are checked in the key order of the item set; an item matches by
                        // its key, or by its localized message when its message id is not the
                        // empty string.
                        while (orderKeyItr.hasNext()) {
                            Object itemKey = orderKeyItr.next();
                            OptionItem selectOptionItem =
                                    (OptionItem) orderOption.getOptionItemSet()
                                        .get(itemKey);

                            // -メッセージがある場合はメッセージを取得して使用
                            // -ない場合はキーを使用する.
                            itemValue = itemKey;
                            if (!"".equals(selectOptionItem.getMessageId())) {
                                itemValue =
                                    ApplicationUtils
                                            .getMessage(selectOptionItem
                                                .getMessageId());
                            }

                            if (selectedValue.equals(itemValue)) {
                                hit = true;
                                break;
                            }
                        }

                        // -選択項目がヒットしなかった場合は入力値を無視する
                        if (!hit && orderOption.getOptionItemSet().size() > 0) {
                            // An input that matches no item is dropped only when the option has
                            // items; an option without items accepts any non-empty input.
                            selectedValue = "";
                        }

                        // -リソース名.
                        if (!("".equals(selectedValue))) {
                            // Rows go in at orderOptionCount, a field that is not reset anywhere
                            // in this class, so repeated calls keep appending and the caller's
                            // array needs a row for each printable option; column 1 holds the raw
                            // input, not the matched item.
                            pdfOutputValue[orderOptionCount][0] =
                                optionDisplayName;
                            //- 選択された項目をそのまま出力
                            pdfOutputValue[orderOptionCount][1] =
                                (String) this.inputMap.get(optionValue);
                            pdfOutputValue[orderOptionCount][2] =
                                orderOption.getName();
                            orderOptionCount++;
                            break;
                        }
                    }
                }
            }
        }
        return pdfOutputValue;
    }

    /**
     * PDF出力時に文字列の置換を行います.
     * @param str 変換対象文字列
     * @throws IOException 入出力例外
     * @return 変換後の文字列
     */
    protected String getPdfOutputText(String str) throws IOException {

        // Both null and "" give "".
        if (str == null || "".equals(str)) {
            return "";
        }

        ByteArrayInputStream byteInput =
            new ByteArrayInputStream(str.getBytes(this.pdfCharsetName));
        ByteArrayOutputStream byteOutput =
            new ByteArrayOutputStream();

        int c;
        while ((c = byteInput.read()) != -1) {
            if (c == 0x005C || c == 0x0028 || c == 0x0029) {
                byteOutput.write(0x005C);
            }
            byteOutput.write(c);
        }
        String escapeString = byteOutput.toString(this.pdfCharsetName);

        return escapeString;
    }

    /**
     * PDF Content情報を追加します.
     * @param ppage PDFページ
     * @throws IOException IO例外
     */
    private void addContents(int ppage) throws IOException {

        // Writes one content stream per image, in image order; by the numbering rule these follow
        // the order form's stream, as bg_content + 1 onward.
        StringBuffer sbuf = new StringBuffer();
        BigDecimal width;
        BigDecimal height;
        StringBuffer bufStream = new StringBuffer();

        DecimalFormat format1f = new DecimalFormat();
        format1f.setDecimalFormatSymbols(this.decimalFormatSymbols);
        format1f.applyPattern("#########0.0");

        DecimalFormat format2f = new DecimalFormat();
        format2f.setDecimalFormatSymbols(this.decimalFormatSymbols);
        format2f.applyPattern("#########0.00");

        int loop = this.images;
        int fileIdx = 0;
        for (int i = 1; i <= loop; ++i) {
            width = checkFileInfo[fileIdx].getWidth();
            height = checkFileInfo[fileIdx].getHeight();

            bufStream.setLength(0);

            sbuf.setLength(0);

            // The cm matrix scales the image's unit square to width by height points at the
            // origin, e.g. width 100.5 and height 200 give "q 100.50 0 0 200.00 0 0 cm /Im1 Do
            // Q\r", which fills a page whose MediaBox has the same size.
            sbuf.append("q ").append(format2f.format(width)).append(" 0 0 ")
                            .append(format2f.format(height));
            sbuf.append(" 0 0 cm /Im").append(String.valueOf(i))
                    .append(" Do Q\r");

            // The character count equals the byte count because the operator text holds only ASCII
            // digits, letters, spaces and a carriage return.
            bufStream.append("<< /Length ").append(
                    String.valueOf(sbuf.length())).append(" >>");
            objectStream(bufStream, sbuf.toString().getBytes(), sbuf.length());

            ++fileIdx;
        }
    }

    /**
     * JPEGファイルを追加します.
     * @param fileInfo ファイル情報
     * @throws IOException IO例外
     * @return 追加結果
     */
    private boolean addJpeg(CheckFileInfo fileInfo) throws IOException {

        // The JPEG file is embedded unchanged under DCTDecode, so it must already hold JPEG data;
        // /Width and /Height are the pixel sizes from the file info, while the page size comes
        // from getWidth and getHeight.
        objectBegin();

        File file = fileInfo.getFile();
        // The file length becomes /Length and is added to total after copying; the int cast
        // assumes files shorter than 2^31 bytes.
        int length = (int) file.length();
        ICCProfile iccProfile = new ICCProfile();
        iccProfile.parse(this.profile);

        // -COLOR設定の変更.
        String color = "";
        // Only a one-component profile gives DeviceGray; every other profile, a four-component one
        // included, gives DeviceRGB for the image.
        if (iccProfile.getColors() == 1) {
            color = "Gray";
        } else {
            color = "RGB";
        }

        objectOut(new StringBuffer()
                .append("<<\r/Type /XObject\r" + "/Subtype /Image\r/Width ")
                .append(String.valueOf(fileInfo.getSizeX())).append(
                        " /Height ").append(
                        String.valueOf(fileInfo.getSizeY())).append("\r")
                .append("/BitsPerComponent 8\r" + "/ColorSpace ").append(
                        "/Device").append(color).append(
                        "\r/Filter /DCTDecode\r/Length ").append(
                        String.valueOf(length))
                .append("\r" + ">>\rstream\r\n")
                .toString());

        BufferedInputStream inStream = null;

        try {

            // Bytes are copied one at a time; both streams are buffered, so this does not mean one
            // system call per byte.
            inStream = new BufferedInputStream(new FileInputStream(file));
            int c;
            while ((c = inStream.read()) != -1) {
                this.outStream.write(c);
            }

        } finally {
            if (inStream != null) {
                inStream.close();
            }
        }

        this.total += length;
        objectOut("\rendstream");
        objectEnd();

        // Always true once reached; failures surface as IOException instead.
        return true;
    }

    /**
     * PDF Object 開始の追加.
     * @throws IOException IO例外
     */
    protected void objectBegin() throws IOException {

        // Records the current byte count as this object's xref offset before writing "N 0 obj";
        // every object must be opened here and closed by objectEnd exactly once.
        this.offset[this.objCount] = this.total;
        String buf = new StringBuffer().append(this.objCount).
                append(" 0 obj\r").toString();
        objectOut(buf);
    }

    /**
     * PDF Object 終了の追加.
     * @throws IOException IO例外
     */
    protected void objectEnd() throws IOException {
        objectOut("\rendobj\r");
        // Incrementing here rather than in objectBegin means objCount names the open object
        // between the two calls, which objectPages relies on when it uses objCount + 1.
        ++this.objCount;
    }

    /**
     * ストリームに文字列を書き込みます.
     * @param str 文字列
     * @throws IOException IO例外
     */
    protected void objectOut(String str) throws IOException {
        // pdfCharsetName must name a charset the JVM supports before any output. total grows by
        // the character count, so offsets stay exact only while every character written here
        // encodes to a single byte.
        byte[] writeByte = str.getBytes(this.pdfCharsetName);
        this.outStream.write(writeByte);
        this.total += str.length();
    }

    /**
     * ストリームに文字列を書き込みます（2バイト文字対応）.
     * @param str 文字列
     * @throws IOException IO例外
     */
    private void objectUOut(String str) throws IOException {
        StringBuffer buf = new StringBuffer();
        // Writes the byte-order mark 0xFE 0xFF, then each character as two bytes, high byte first,
        // escaping each byte on its own; len starts at 2 to count the mark.
        this.outStream.write(0xfe);
        this.outStream.write(0xff);
        int len = 2;

        for (int i = 0; i < str.length(); ++i) {
            // UTF-16BEの上位バイト、下位バイトの順にエスケープして書き込む
            for (int shift = 8; shift >= 0; shift -= 8) {
                // Example: 'A' (U+0041) gives the bytes 0x00 and 0x41; a character whose low byte
                // equals '(' gets a backslash written before that byte.
                char b = (char) ((str.charAt(i) >> shift) & 0xff);
                switch (b) {
                case '\r':
                    buf.append('\\');
                    buf.append('r');
                    break;
                case '\n':
                    buf.append('\\');
                    buf.append('n');
                    break;
                case '\t':
                    buf.append('\\');
                    buf.append('t');
                    break;
                case '\b':
                    buf.append('\\');
                    buf.append('b');
                    break;
                case '\f':
                    buf.append('\\');
                    buf.append('f');
                    break;
                case '(':
                case ')':
                // '(', ')' and '\\' fall through to default, so a backslash is appended and then
                // the byte itself.
                case '\\':
                    buf.append('\\');
                default:
                    buf.append(b);
                }
            }
            // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the buffer's length
            // equals the bytes written and len stays exact for total.
            byte[] writeByte = buf.toString().getBytes("ISO-8859-1");
            this.outStream.write(writeByte);
            len += buf.toString().length();
            buf.setLength(0);
        }
        this.total += len;
    }

    /**
     * ミリメートルを72ppiのdpiに変換.
     * @param x ミリ単位
     * @return ピクセル
     */
    protected double getM2d(int x) {
        // 72 points per inch over 25.4 mm per inch; x * 72 is int arithmetic before the division,
        // e.g. 297 gives 21384 / 25.4 ≈ 841.89.
        return x * 72 / 25.4;
    }

    /**
     * ミリメートルを72ppiのdpiに変換.
     * @param x ミリ単位
     * @return ピクセル
     */
    protected double getM2d(double x) {
        // Same conversion for fractional millimetres, e.g. 10.5 gives 756 / 25.4 ≈ 29.76.
        return x * 72 / 25.4;
    }

    /**
     * PDFファイル名を取得します.
     * @param id ファイル名に付けるID（お客様番号または認証コード）
     * @return 実行結果
     */
    public abstract String getPdfFileName(String id);
}
