/*
 * Writes a print-check PDF byte by byte. The order is: a header with an MD5 placeholder, the
 * catalog, info and subclass font objects, the page tree with an optional ICC profile stream, and
 * one page object per page. Then come an XMP metadata stream rendered from a Velocity template,
 * the subclass order sheet, one content stream per page drawing guide frames, barcode areas and
 * hatching over its image, the JPEG image objects, and the xref table and trailer. begin() fixes
 * every object number in advance, so objects must be written in exactly that order. objectBegin
 * and objectEnd number them through objCount and record each one's byte position from the running
 * total. After the file is closed, its MD5 is written over the placeholder.
 */
package jp.co.zenrefen.filechecker.pdf;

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
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.config.VersionConfig;
import jp.co.zenrefen.filechecker.config.element.Attribute;
import jp.co.zenrefen.filechecker.config.element.product.OptionItem;
import jp.co.zenrefen.filechecker.config.element.product.OrderOption;
import jp.co.zenrefen.filechecker.config.element.product.Spec;
import jp.co.zenrefen.filechecker.config.element.screeen.Screen;
import jp.co.zenrefen.filechecker.constants.BindType;
import jp.co.zenrefen.filechecker.constants.PageSize;
import jp.co.zenrefen.filechecker.context.ApplicationContext;
import jp.co.zenrefen.filechecker.datacheck.CheckFileInfo;
import jp.co.zenrefen.filechecker.datacheck.PageNumberPair;
import jp.co.zenrefen.filechecker.exception.ApplicationException;
import jp.co.zenrefen.filechecker.image.ICCProfile;
import jp.co.zenrefen.filechecker.util.ApplicationUtils;
import jp.co.zenrefen.filechecker.util.AttributeUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.app.VelocityEngine;

/**
 * Subclasses supply the charset, the page-tree object number (setParent), the font objects and
 * their resource entry, the metadata template values, the order sheet and the file name. This base
 * class drives the sequence from generatePdf and owns the output stream, the object counter and
 * the offset table. Each subclass hook that writes objects must emit exactly the objects that the
 * numbering in begin() leaves room for, or every later reference points at the wrong object.
 */
public abstract class PdfGenerator {
    /**
     * objectOut and getPdfOutputText encode with this name, so it must name a charset the JVM
     * supports before begin() writes the header.
     */
    protected String pdfCharsetName = "";
    /**
     * Used both to measure and to encode the metadata stream, so its /Length matches the bytes
     * actually written.
     */
    protected final String XML_CHARSET_NAME = "UTF-8";

    /**
     * Marker value for bg_pattern meaning no pattern objects exist; objectPages then leaves the
     * /Pattern resource dictionary out.
     */
    private final int PDF_DONOT_USE_PAGE = -1;
    /**
     * Size of the offset table. Object numbers must stay below this, because objectBegin and end
     * index offset by objCount.
     */
    private final int MAX_OBJECTS = 300;
    private final String PRODUCER = "Zenrefen PDF Wrapper Ver 1.0";

    protected final double ORDER_LINE_COLOR_RED = 0.171875;
    protected final double ORDER_LINE_COLOR_GREEN = 0.324218750;
    protected final double ORDER_LINE_COLOR_BLUE = 0.457031250;

    /**
     * Default barcode geometry in millimetres, converted with getM2d. 62 mm becomes 175.75 pt, the
     * distance the barcode bar starts to the left of the spine edge, or of the page centre on the
     * last body page.
     */
    private final int kCodeL = 62;
    /**
     * 10 mm, or 28.35 pt: how far the barcode block sits above the bottom margin, and on fold-line
     * covers also its inset from the left margin.
     */
    private final int kCodeT = 10;
    /**
     * 34 mm, or 96.38 pt: horizontal step from the barcode bar's left edge to the square beside
     * it. Case pages scale it by 0.75, giving 72.28 pt.
     */
    private final int kBarcodeL = 34;

    /**
     * Path actually written, always ending in ".pdf" (see castSaveFilePath). It is reopened for
     * the checksum and deleted on failure.
     */
    private String saveFilePath;
    protected Spec detectedSpec = null;
    private CheckFileInfo[] checkFileInfo = null;

    /**
     * Open from the start of generatePdf until end() closes it. Every object writer goes through
     * it, so total stays in step with the file position.
     */
    private BufferedOutputStream outStream = null;
    protected Date nowDate = null;
    protected String version = null;
    /**
     * Prefix for the /Creator entry; the constructor appends the configured version to it.
     */
    private String creator = "ZENREFEN File Checker Ver ";
    protected Map inputMap;

    protected final String COUNTRY_NAME_GLOBAL = "Global";
    protected final String COUNTRY_NAME_JP = "JP";

    private final String PDF_EXTENSION = ".pdf";
    private final char DECIMAL_SEPARATOR = '.';
    /**
     * Forces '.' as the decimal separator in every DecimalFormat here, because PDF numbers must
     * not carry a locale's comma.
     */
    protected DecimalFormatSymbols decimalFormatSymbols;

    /**
     * Read from the product's roundedCorners attribute. When true, cover and body streams add four
     * quarter-circle strokes at the inner frame's corners.
     */
    private boolean roundedCorners = false;
    /**
     * Corner radius in millimetres; getM2d turns 10 into 28.35 pt.
     */
    private final double roundedCornersRadius = 10.0;
    /**
     * Selectors for getRoundedCornersSetting. Being final ints with constant initialisers, they
     * are constant variables and can serve as switch case labels.
     */
    private final int cornerTypeRightTop = 0;
    private final int cornerTypeRightBottom = 1;
    private final int cornerTypeLeftTop = 2;
    private final int cornerTypeLeftBottom = 3;

    /**
     * From the product's page1Start attribute. True makes body spreads start at page 1 (labels
     * 01-02 and a full-width first image). False starts with a right-hand single page labelled "
     * -01".
     */
    private boolean page1Start = false;
    /**
     * Body guide-frame inset in millimetres, used when the variation gives no parseable
     * bodyMarginX or bodyMarginY.
     */
    private final double defaultBodyMarginX = 3.0;
    private final double defaultBodyMarginY = 3.0;
    private double bodyMarginX;
    private double bodyMarginY;

    /**
     * Proof mode, 0 for the full document. SettingPage maps 1, 2 and 3 to reduced page counts.
     * Cover pages are kept only for 0 or values of 3 and up. An odd value expects a single body
     * image and skips the middle and last body pages. Any non-zero value draws '@' marks.
     */
    int proof = 0;

    /**
     * First object number of each group, fixed in begin(): info, fonts, pattern (the unused marker
     * here), first page, metadata, first content stream and first image.
     */
    int bg_info;
    int bg_font;
    /**
     * Number the next object will get. objectEnd advances it, and end() uses its final value as
     * the xref size.
     */
    int objCount;
    int bg_pattern;
    int bg_page;
    int bg_meta;
    int bg_content;
    int bg_image;
    /**
     * Object number of the page tree, set by the subclass in setParent. The catalog and every
     * page's /Parent refer to it.
     */
    int parent;
    /**
     * Bytes written so far. Each object's xref offset is read from it when the object begins.
     */
    long total;
    /**
     * offset[n] is the byte position of object n. The slot after the last object holds the xref
     * position for startxref.
     */
    long offset[] = new long[MAX_OBJECTS];
    /**
     * Set by SettingPage when the last body file's left page number is 0. Body labels and body
     * content are then skipped, and the page tree's default size becomes the cover size.
     */
    boolean bCoverOnly = false;
    boolean bCaseSuccess = false;
    /**
     * From the product's caseInclude attribute. When true, it adds a case page and case image
     * ahead of the additional pages and covers.
     */
    boolean bookcase = false;
    /**
     * Whether a cover page is produced; depends on proof and is forced off for isConte and
     * isOndepanel specs.
     */
    boolean cover = false;
    /**
     * Counts of page objects and image objects. begin() uses them to reserve number ranges, so
     * they must be final before begin() runs.
     */
    int pages;
    int images;
    /**
     * Order-sheet page size in points, from the P100 screen's width and height in millimetres.
     */
    double textX;
    double textY;
    /**
     * Drawing sizes per page kind, written straight into MediaBox entries and used as image scale
     * factors, so they are in PDF user-space units.
     */
    BigDecimal caseX;
    BigDecimal caseY;
    BigDecimal additionalBackCoverX;
    BigDecimal additionalBackCoverY;
    BigDecimal additionalFrontCoverX;
    BigDecimal additionalFrontCoverY;
    BigDecimal additionalVellumX;
    BigDecimal additionalVellumY;
    BigDecimal coverX;
    BigDecimal coverY;
    BigDecimal bodyX;
    BigDecimal bodyY;
    BigDecimal caseInsideTrimX;
    BigDecimal caseInsideTrimY;
    String bookType;
    String title;
    String subject;
    /**
     * ICC profile of the first input file. It decides whether a profile stream and default colour
     * space are written, and whether images are declared Gray or RGB.
     */
    byte profile[];

    /**
     * Next free row in the output array of getDynamicOrderOptionItems. It is never reset here, so
     * rows accumulate across calls on one instance.
     */
    protected int orderOptionCount = 0;

    /**
     * Spacing between hatch lines passed to createSlashArea, in the same units as the area
     * coordinates.
     */
    private final double freeSlashAreaStep = 12.0;
    private final double casePageSlashGuideAreaStep = 12.0;
    private final double startPageSlashGuideAreaStep = 12.0;
    private final double lastPageSlashGuideAreaStep = 12.0;

    /**
     * Additional page images found in the input, and whether the product defines such pages. A
     * page is counted when the product defines it, but its image is written only when a matching
     * file was also found.
     */
    private CheckFileInfo backCoverPageImage;
    private boolean isBackCoverExistSpec;
    private CheckFileInfo frontCoverPageImage;
    private boolean isFrontCoverExistSpec;
    private CheckFileInfo vellumPageImage;
    private boolean isVellumExistSpec;

    /**
     * Captures the inputs and pre-scans for the additional back-cover, front-cover and vellum
     * files. detectedSpec is dereferenced through its variation and product here, so both must be
     * present.
     */
    public PdfGenerator(Spec detectedSpec, CheckFileInfo[] checkFileInfo,
            Map inputMap, Date nowDate) {
        this.detectedSpec = detectedSpec;

        this.checkFileInfo = checkFileInfo;
        this.inputMap = inputMap;
        this.nowDate = nowDate;
        // Default locale symbols with '.' forced, shared by every number format in this class.
        this.decimalFormatSymbols = new DecimalFormatSymbols();
        this.decimalFormatSymbols.setDecimalSeparator(DECIMAL_SEPARATOR);

        // Needs the application singleton to be initialised, because the version comes from its
        // configuration.
        final ApplicationContext context =
            Application.getInstance().getContext();

        VersionConfig currentVersionConfig =
            context.getConfig().getVersionConfig();
        this.version =
            currentVersionConfig.getCurrentVersion().getVersion();
        // Each instance builds its own creator string, so it carries the version current at
        // construction.
        creator += this.version;

        // A product counts as having a page kind when its page set for that kind is non-empty,
        // whether or not a file for it was supplied.
        backCoverPageImage = getBackCoverPageImage(checkFileInfo);
        isBackCoverExistSpec = this.detectedSpec.getParentVariation().
            getParentProduct().getAdditionalBackCoverPageSet().size() > 0;

        frontCoverPageImage = getFrontCoverPageImage(checkFileInfo);
        isFrontCoverExistSpec = this.detectedSpec.getParentVariation().
            getParentProduct().getAdditionalFrontCoverPageSet().size() > 0;

        vellumPageImage = getVellumPageImage(checkFileInfo);
        isVellumExistSpec = this.detectedSpec.getParentVariation().
            getParentProduct().getAdditionalVellumPageSet().size() > 0;
    }

    /**
     * Writes the whole PDF and returns success or a message id. Id 302 covers metadata, checksum
     * and file-open failures, 303 other I/O errors, and 304 an image loop that stopped short of
     * the expected index. Page and image counts are derived first. Then begin() reserves object
     * numbers, and the remaining objects follow in numbering order: metadata, order sheet, content
     * streams, case, additional pages, body images, xref. On any failure the finally block deletes
     * the partial file.
     */
    public PdfOutputResult generatePdf(String filePath) {
        PdfOutputResult pdfOutputResult = new PdfOutputResult();
        // Starts as failure, so every early return and the finally block treat the file as
        // unusable unless the checksum step succeeds.
        pdfOutputResult.setResult(false);
        // The file is created at the adjusted path; the caller's own path is what the result
        // reports.
        this.saveFilePath = this.castSaveFilePath(filePath);
        RandomAccessFile randomAccess = null;

        try {
            this.outStream = new BufferedOutputStream(
                    new FileOutputStream(saveFilePath));

            // The last body file is found by walking back from the end past additional, cover and
            // vellum files. The walk stops at index 1, so index 0 is never examined and at least
            // one element is required.
            CheckFileInfo firstFileInfo = checkFileInfo[0];
            CheckFileInfo lastFileInfo = checkFileInfo[checkFileInfo.length - 1];
            for (int i = 1; i < checkFileInfo.length; i++) {
                lastFileInfo = checkFileInfo[checkFileInfo.length - i];
                if (!lastFileInfo.isAdditionalPage()
                    && !lastFileInfo.isAdditionalBackCoverPage()
                    && !lastFileInfo.isAdditionalFrontCoverPage()
                    && !lastFileInfo.isAdditionalVellumPage()) {
                    break;
                }
            }

            // The last body file's left page number, parsed from its file name, decides the page
            // count.
            int configPage = PageNumberPair.getPageNumberPair(
                lastFileInfo.getFile().getName()).getLeftPageNumber();
            // With the product's mountType attribute set, a left page number of 0 becomes 1, which
            // keeps SettingPage out of cover-only mode.
            if (AttributeUtils.getAttributeValueAsBoolean(
                this.detectedSpec.getParentVariation().getParentProduct().
                getAttributeSet(), "mountType")
                && configPage == 0) {
                configPage = 1;
            }
            // For a spec whose isConte() is true, the page number drops by one before halving.
            if (isConte()) {
                configPage=configPage-1;
            }
            // Example: left page 10 gives 10 >> 1 = 5, then 6 after the increment. With proof 0,
            // SettingPage returns 7 for p.
            int pdfpage = configPage >> 1;
            pdfpage++;
            // p is the number of body image slots before the case and additional pages are added;
            // SettingPage also sets bCoverOnly as a side effect.
            int p = SettingPage(pdfpage, configPage);

            this.title = null;
            this.subject = firstFileInfo.getDescription();
            // The first file's description and ICC profile serve the whole document. The subject
            // goes into the info dictionary; the profile decides the ICC stream and the image
            // colour space.
            this.profile = firstFileInfo.getColorProfile();

            // The caseInclude attribute must exist on the product; only its string value "true"
            // turns the case page on.
            if (((Attribute)this.detectedSpec.getParentVariation().
                getParentProduct().getAttributeSet().
                get("caseInclude")).getValue().equals("true")) {
                this.bookcase = true;
            } else {
                this.bookcase = false;
            }

            // Covers appear for proof 0 or 3 and up. isConte specs never get one, and isOndepanel
            // specs are also cut to a single image page.
            this.cover = this.proof == 0 || this.proof >= 3;
            if (isConte()) {
                this.cover = false;
            }
            if (isOndepanel()) {
                p = 1;
                this.cover = false;
            }

            // One extra page for the order sheet and one more for a case; images leave out the
            // order sheet. Example: p 7 without a case gives 8 pages and 7 images; with a case, 9
            // and 8.
            if (this.bookcase) {
                this.pages = p + 1 + 1;
                this.images = p + 1;
            } else {
                this.pages = p + 1;
                this.images = p;
            }

            // Needs the application's screen configuration. It sets textX and textY for the first
            // page's MediaBox, which begin() writes.
            this.setOrderFormPageSize();
            // Each additional page kind the product defines adds one page, one image and one
            // body-loop slot. This must happen before begin() fixes the numbering.
            if (isBackCoverExistSpec) {
                pages++;
                images++;
                p++;
                pdfpage++;
            }
            if (isFrontCoverExistSpec) {
                pages++;
                images++;
                p++;
                pdfpage++;
            }
            if (isVellumExistSpec) {
                pages++;
                images++;
                p++;
                pdfpage++;
            }

            this.bookType = this.detectedSpec.getParentVariation().
                getParentProduct().getName();
            // Both flags are read from product attributes before begin(), because objectCatalog
            // uses page1Start for the labels and addContents uses roundedCorners.
            this.page1Start = AttributeUtils.getAttributeValueAsBoolean(this.
                detectedSpec.getParentVariation().getParentProduct().
                getAttributeSet(), "page1Start");
            this.roundedCorners = AttributeUtils.getAttributeValueAsBoolean(this.
                detectedSpec.getParentVariation().getParentProduct().
                getAttributeSet(), "roundedCorners");

            // Body margins come from variation attributes in millimetres. A missing or non-numeric
            // value leaves the 3 mm default silently.
            String bodyMarginXString = AttributeUtils.getAttributeValue(this.
                detectedSpec.getParentVariation().getAttributeSet(), "bodyMarginX");
            this.bodyMarginX = defaultBodyMarginX;
            if (bodyMarginXString != null) {
                try {
                    this.bodyMarginX = Double.parseDouble(bodyMarginXString);
                } catch (NumberFormatException e) {
                }
            }

            String bodyMarginYString = AttributeUtils.getAttributeValue(this.
                detectedSpec.getParentVariation().getAttributeSet(), "bodyMarginY");
            this.bodyMarginY = defaultBodyMarginY;
            if (bodyMarginYString != null) {
                try {
                    this.bodyMarginY = Double.parseDouble(bodyMarginYString);
                } catch (NumberFormatException e) {
                }
            }

            // All size fields must be set before begin(), because objectPages writes them into the
            // MediaBox entries and addContents scales images by them.
            this.caseX = Spec.getXSize(this.detectedSpec, PageSize.CaseDraw);
            this.caseY = Spec.getYSize(this.detectedSpec, PageSize.CaseDraw);
            this.coverX = Spec.getXSize(this.detectedSpec, PageSize.CoverDraw);
            this.coverY = Spec.getYSize(this.detectedSpec, PageSize.CoverDraw);
            this.additionalBackCoverX = Spec.getXSize(this.detectedSpec, PageSize.AdditionalBackCoverDraw);
            this.additionalBackCoverY = Spec.getYSize(this.detectedSpec, PageSize.AdditionalBackCoverDraw);
            this.additionalFrontCoverX = Spec.getXSize(this.detectedSpec, PageSize.AdditionalFrontCoverDraw);
            this.additionalFrontCoverY = Spec.getYSize(this.detectedSpec, PageSize.AdditionalFrontCoverDraw);
            this.additionalVellumX = Spec.getXSize(this.detectedSpec, PageSize.AdditionalVellumDraw);
            this.additionalVellumY = Spec.getYSize(this.detectedSpec, PageSize.AdditionalVellumDraw);
            this.bodyX = Spec.getXSize(this.detectedSpec, PageSize.BodyDraw);
            this.bodyY = Spec.getYSize(this.detectedSpec, PageSize.BodyDraw);
            this.caseInsideTrimX = Spec.getXSize(this.detectedSpec, PageSize.CaseInsideTrim);
            this.caseInsideTrimY = Spec.getYSize(this.detectedSpec, PageSize.CaseInsideTrim);

            // Writes the header, catalog, info, fonts, page tree and page objects, so the next
            // object number is bg_meta.
            this.begin();

            // Must come right after begin(), because the catalog already points /Metadata at
            // bg_meta. A template failure aborts with 302, and the finally block then deletes the
            // partial file.
            if (!addMetadata()) {
                pdfOutputResult.setResult(false);
                pdfOutputResult.setMessageId("message.error.302");
                return pdfOutputResult;
            }

            // The subclass writes the order sheet's content, which must take exactly object
            // bg_content: addContents writes the remaining pages' contents right after it.
            this.addOrderSheet();

            // Writes the content streams for the remaining pages in page order. The images follow,
            // so the /Im numbering there must match the image order below.
            addContents(pdfpage, this.proof);

            // This local shadows the offset array field. When the first file reports a resolution
            // of 260 and no cover page is produced, the body loop starts at index 1.
            int offset = 0;
            if (checkFileInfo[0].getResolution() == 260) {
                if (!this.cover) offset = 1;
            }
            // index the page loop is expected to reach when every page was written
            int fileIndex;
            // An odd proof value expects one body image; otherwise all p slots from offset.
            // Example: offset 0 and p 7 give 7.
            if ( (this.proof & 0x0001) != 0) {
                fileIndex  = offset + 1;
            } else {
                fileIndex = offset + p;
            }

            boolean bBackCoverSuccess;
            boolean bFrontCoverSuccess;
            boolean bVellumSuccess;

            // Images go out in the order the page tree lists them: case, back cover, front cover,
            // vellum, then body images. A false result from any of these stops the body loop
            // before it starts.
            if (this.bookcase) {
                if (!addJpeg(getImage(checkFileInfo))) {
                    this.bCaseSuccess = false;
                } else {
                    this.bCaseSuccess = true;
                }
            } else {
                this.bCaseSuccess = true;
            }

            if (isBackCoverExistSpec && backCoverPageImage != null) {
                if (!addJpeg(backCoverPageImage)) {
                    bBackCoverSuccess = false;
                } else {
                    bBackCoverSuccess = true;
                }
            } else {
                bBackCoverSuccess = true;
            }

            if (isFrontCoverExistSpec && frontCoverPageImage != null) {
                if (!addJpeg(frontCoverPageImage)) {
                    bFrontCoverSuccess = false;
                } else {
                    bFrontCoverSuccess = true;
                }
            } else {
                bFrontCoverSuccess = true;
            }

            if (isVellumExistSpec && vellumPageImage != null) {
                if (!addJpeg(vellumPageImage)) {
                    bVellumSuccess = false;
                } else {
                    bVellumSuccess = true;
                }
            } else {
                bVellumSuccess = true;
            }

            // Walks body files from offset up to offset + p or the array end. Skipped
            // additional-page files still use a slot, so i ends at min(offset + p, length).
            int i;
            for (i = offset;
                 this.bCaseSuccess
                     && bBackCoverSuccess
                     && bFrontCoverSuccess
                     && bVellumSuccess
                     && i < offset + p && i < checkFileInfo.length;
                 i++) {
                CheckFileInfo fileInfo = checkFileInfo[i];

                if (fileInfo.isAdditionalPage()
                    || fileInfo.isAdditionalBackCoverPage()
                    || fileInfo.isAdditionalFrontCoverPage()
                    || fileInfo.isAdditionalVellumPage()) {
                    continue;
                }
                addJpeg(fileInfo);
            }

            // The file counts as complete only when the loop reached fileIndex. For an odd proof
            // value fileIndex is offset + 1 while the loop runs to offset + p, and SettingPage
            // returns p 1 for proof 1, so the two agree there.
            if (i == fileIndex) {
                // Writes the xref and trailer and closes outStream; the checksum needs the
                // finished file.
                this.end();

                int count = 0;
                // Reopens the file for writing, retrying up to 10 times one second apart. The
                // tenth FileNotFoundException is rethrown and mapped to 302 below.
                while (true) {
                    try {
                        count++;
                        randomAccess = new RandomAccessFile(this.saveFilePath, "rw");
                    } catch (FileNotFoundException e) {
                        try {
                            if (count < 10) {
                                Thread.sleep(1000);
                                continue;
                            } else {
                                throw e;
                            }
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            pdfOutputResult.setResult(false);
                            pdfOutputResult.setMessageId("message.error.302");
                            continue;
                        }
                    }

                    // On success getCheckSum closes randomAccess itself; the finally block closes
                    // it again.
                    boolean result = getCheckSum(randomAccess);
                    if (result) {
                        pdfOutputResult.setResult(true);
                    } else {
                        // close it first, so that the failed file can be deleted
                        randomAccess.close();
                        pdfOutputResult.setResult(result);
                        pdfOutputResult.setMessageId("message.error.302");
                        return pdfOutputResult;
                    }
                    break;
                }
            } else {
                pdfOutputResult.setResult(false);
                pdfOutputResult.setMessageId("message.error.304");
                return pdfOutputResult;
            }
        } catch (FileNotFoundException fe) {
            pdfOutputResult.setResult(false);
            if (pdfOutputResult.getMessageId() == null
                || pdfOutputResult.getMessageId().equals("")) {
                pdfOutputResult.setMessageId("message.error.302");
            }
            return pdfOutputResult;
        } catch (IOException ie) {
            pdfOutputResult.setResult(false);
            if (pdfOutputResult.getMessageId() == null
                || pdfOutputResult.getMessageId().equals("")) {
                pdfOutputResult.setMessageId("message.error.303");
            }
            return pdfOutputResult;
        } finally {
            // Runs on every exit, including the early returns. A result still false at this point
            // deletes the written file, after the stream is closed so the delete can succeed.
            try {
                if (this.outStream != null) {
                    this.outStream.close();

                    if (!pdfOutputResult.getResult()) {
                        File deleteFile = new File(saveFilePath);
                        deleteFile.delete();
                    }
                }
                // Closing a RandomAccessFile that getCheckSum already closed has no effect.
                if (randomAccess != null) {
                    randomAccess.close();
                }
            } catch (IOException ioe) {
                // A return from finally replaces whatever the try block returned or threw.
                pdfOutputResult.setResult(false);
                pdfOutputResult.setMessageId("message.error.303");
                return pdfOutputResult;
            }
        }

        // The result carries the path as passed in, not saveFilePath with any added extension.
        pdfOutputResult.setFilePath(filePath);
        return pdfOutputResult;
    }

    /**
     * Makes the path end in exactly ".pdf"; the comparison is case-sensitive. Examples: "out"
     * becomes "out.pdf", "out.pdf" stays, "out.jpg" becomes "out.jpg.pdf" and "out.PDF" becomes
     * "out.PDF.pdf". The last dot anywhere in the path counts, including one in a directory name.
     */
    private String castSaveFilePath(String filePath) {
        String extension = "";
        int extensionIndex = filePath.lastIndexOf(".");
        if (extensionIndex != -1) {
            extension = filePath.substring(extensionIndex);
            if (!extension.equals(PDF_EXTENSION)) {
                filePath += PDF_EXTENSION;
            }
        } else {
            filePath += PDF_EXTENSION;
        }
        return filePath;
    }

    /**
     * Reads the P100 screen definition for the user's locale and platform and converts its width
     * and height from millimetres to points. For example, 210 x 297 gives 595.28 x 841.89.
     */
    protected void setOrderFormPageSize() {
        final ApplicationContext applicationContext = Application.getInstance().getContext();
        String localeName = applicationContext.getConfig().getUserConfig().getLocaleName();
        Screen screen = applicationContext.getConfig().getScreenConfig().getLanguage(localeName).
            getScreen("P100", applicationContext.getPlatformName());
        int width = AttributeUtils.getAttributeValueAsInt(screen.getAttributeSet(), "width");
        int height = AttributeUtils.getAttributeValueAsInt(screen.getAttributeSet(), "height");
        this.textX = getM2d(width);
        this.textY = getM2d(height);
    }

    // Computes the MD5 of the written file and stores it over the %CHECKSUM placeholder.
    private boolean getCheckSum(RandomAccessFile ra) throws IOException {
        // Pushes any buffered bytes to the file before it is read back.
        this.outStream.flush();
        // A separate read-only handle hashes the file with the 32-character placeholder still in
        // place. Anyone checking the sum must therefore put the placeholder back before hashing.
        RandomAccessFile inStream = new RandomAccessFile(this.saveFilePath, "r");
        inStream.seek(0);

        int actualCount;
        MessageDigest md = null;

        try {
            byte[] buff = new byte[1024];
            md = MessageDigest.getInstance("MD5");

            actualCount = 0;
            while ((actualCount = inStream.read(buff, 0, buff.length))
                    != -1) {
                md.update(buff, 0, actualCount);
            }

        } catch (IOException ie) {
            return false;
        } catch (NoSuchAlgorithmException ae) {
            return false;
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException ie) {
                    return false;
                }
            }
        }

        // The 16 digest bytes become 32 lowercase hex digits, high nibble first. byte2int keeps
        // negative bytes positive: 0xAB gives 171, then 171 / 16 = 10 and 171 % 16 = 11, so "ab".
        byte[] digest = md.digest();

        char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            sb.append(HEX[byte2int(digest[i])/16]);
            sb.append(HEX[byte2int(digest[i])%16]);
        }

        String ret = sb.toString();

        // Offset 19 is where the placeholder starts: "%PDF-1.4\r" is 9 bytes and "%CHECKSUM=" 10
        // more. The 32 hex digits overwrite exactly the 32 placeholder characters, leaving the
        // file length and all xref offsets unchanged.
        ra.seek(19);
        ra.write(ret.getBytes());
        // Closing here also completes the write; the caller's finally closes the same handle
        // again.
        ra.close();

        return true;
    }

    /**
     * Maps a signed byte to 0..255, for example -1 to 255, so both hex table indexes stay within
     * 0..15.
     */
    private int byte2int(byte b) {
        return b & 0xff;
    }

    /**
     * Returns the first file flagged as an additional page, which generatePdf writes as the case
     * image, or null when there is none.
     */
    private CheckFileInfo getImage(CheckFileInfo[] checkFileInfo) {
        for (int i = 0; i < checkFileInfo.length; i++) {
            CheckFileInfo fileInfo = this.checkFileInfo[i];
            if (fileInfo.isAdditionalPage()) {
                return fileInfo;
            }
        }
        return null;
    }

    /**
     * Returns the first back-cover file or null; the constructor stores the result.
     */
    private CheckFileInfo getBackCoverPageImage(CheckFileInfo[] checkFileInfo) {
        for (int i = 0; i < checkFileInfo.length; i++) {
            CheckFileInfo fileInfo = this.checkFileInfo[i];
            if (fileInfo.isAdditionalBackCoverPage()) {
                return fileInfo;
            }
        }
        return null;
    }

    /**
     * Returns the first front-cover file or null; the constructor stores the result.
     */
    private CheckFileInfo getFrontCoverPageImage(CheckFileInfo[] checkFileInfo) {
        for (int i = 0; i < checkFileInfo.length; i++) {
            CheckFileInfo fileInfo = this.checkFileInfo[i];
            if (fileInfo.isAdditionalFrontCoverPage()) {
                return fileInfo;
            }
        }
        return null;
    }

    /**
     * Returns the first vellum file or null; the constructor stores the result.
     */
    private CheckFileInfo getVellumPageImage(CheckFileInfo[] checkFileInfo) {
        for (int i = 0; i < checkFileInfo.length; i++) {
            CheckFileInfo fileInfo = this.checkFileInfo[i];
            if (fileInfo.isAdditionalVellumPage()) {
                return fileInfo;
            }
        }
        return null;
    }

    /**
     * Writes the header and reserves object numbers. Example without a profile, with parent 5 and
     * 8 pages: pages 6-13, metadata 14, contents 15-22 and images from 23.
     */
    private void begin()
        throws IOException {
        this.total = 0;

        StringBuffer buf = new StringBuffer();

        // Header lines end in a bare CR. The checksum line must stay at byte 19 with a
        // 32-character placeholder, because getCheckSum overwrites it in place.
        buf.append("%PDF-1.4\r");

        buf.append("%CHECKSUM=XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX\r");

        buf.append("%Asukanet\r\n");
        objectOut(buf.toString());
        // The catalog is object 1, matching the trailer's /Root 1 0 R; info is 2 and fonts start
        // at 3.
        this.objCount = 1;

        this.bg_info = this.objCount + 1;
        this.bg_font = this.bg_info + 1;
        this.bg_pattern = this.PDF_DONOT_USE_PAGE;
        // setParent must set parent to the number the page tree will receive, that is the object
        // after the last font object, because objectPages writes it next.
        this.setParent();

        // An ICC profile stream takes the number right after the page tree, which moves every page
        // object back by one.
        this.bg_page = this.parent + (this.profile != null ? 2 : 1);
        this.bg_meta = this.bg_page + this.pages;
        this.bg_content = this.bg_meta + 1;
        this.bg_image = this.bg_content + this.pages;

        // The four writers run in numbering order; objectPages also writes the profile stream and
        // every page object.
        objectCatalog();

        objectInfo();

        objectFont();

        objectPages();

    }

    protected abstract void setParent();

    /**
     * Writes the cross-reference table and trailer. Every entry is a 10-digit zero-padded offset.
     * With objCount 40, the table covers objects 0-39 and /Size is 40.
     */
    private void end()
        throws IOException {
        try {
            StringBuffer buf = new StringBuffer();

            // The slot after the last object records where the xref starts, which startxref
            // reports.
            this.offset[this.objCount] = this.total;

            buf.append("xref\r")
                .append("0 ")
                .append(String.valueOf(this.objCount))
                .append("\r");

            // Entry 0 is the free-list head that every xref table starts with.
            buf.append("0000000000 65535 f \r");

            for (int i = 1; i < this.objCount; i++) {
                DecimalFormat decimalFormat = new DecimalFormat();
                decimalFormat.setDecimalFormatSymbols(this.decimalFormatSymbols);
                decimalFormat.applyPattern("0000000000");
                buf.append(decimalFormat.format(this.offset[i])).append(" 00000 n \r");
            }
            buf.append("trailer\r")
                .append("<<\r")
                .append("/Size ")
                .append(String.valueOf(this.objCount))
                .append("\r")
                .append("/Root 1 0 R\r")
                .append("/Info ")
                .append(String.valueOf(this.bg_info))
                .append(" 0 R\r")
                .append(">>\r");
            buf.append("startxref\r")
                .append(this.offset[this.objCount])
                .append("\r")
                .append("%%EOF\r");

            objectOut(buf.toString());
            this.outStream.flush();
        } finally {
            // Closed even when writing fails; the checksum pass reopens the file by path.
            this.outStream.close();
        }
    }

    /**
     * Writes the catalog: single-page layout, opening on the first page scaled to fit, page labels
     * and the metadata reference. The label order must mirror the page order objectPages produces,
     * or labels land on the wrong pages.
     */
    private void objectCatalog()
        throws IOException {
        objectBegin();
        StringBuffer buf = new StringBuffer();
        buf.append("<<\r");
        buf.append("/Type /Catalog\r");
        buf.append("/Pages " + this.parent + " 0 R\r");
        buf.append("/PageLayout /SinglePage\r");
        buf.append("/OpenAction << /S /GoTo /D [ " +
                this.bg_page + " 0 R /Fit ] >>\r");

        objectOut(buf.toString());

        // i counts page indexes. Each label entry applies from its page until the next entry.
        int i = 0;
        StringBuffer buf2 = new StringBuffer();
        buf2.append("/PageLabels << /Nums [\r");
        buf2.append(i++ + " << /P (info) >>\r");
        objectOut(buf2.toString());

        if (this.bookcase) {
            objectOut(i++ + " << /P (case) >>\r");
        }

        if (isBackCoverExistSpec) {
            objectOut(i++ + " << /P (back_cover) >>\r");
        }

        if (isFrontCoverExistSpec) {
            objectOut(i++ + " << /P (front_cover) >>\r");
        }

        if (isVellumExistSpec) {
            objectOut(i++ + " << /P (vellum) >>\r");
        }

        // When cover is on, the product's coverWritesCase attribute must exist. Its value "true"
        // labels the cover page "case" instead of "cover".
        if (this.cover) {
            if (((Attribute)this.detectedSpec.getParentVariation().
                getParentProduct().getAttributeSet().get("coverWritesCase")).
                getValue().equals("true")) {
                objectOut(i++ + " << /P (case) >>\r");
            } else {
                objectOut(i++ + " << /P (cover) >>\r");
            }
        }

        if (!bCoverOnly ) {

            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setDecimalFormatSymbols(this.decimalFormatSymbols);
            decimalFormat.applyPattern("00");

            // Example with page1Start, i at 2 and 6 pages: indexes 2-5 get 01-02, 03-04, 05-06 and
            // 07-08.
            if (page1Start) {
                int j = 1;
                for (int k = this.pages; i < k; i++, j += 2) {
                    objectOut(i + " << /P (" +
                            decimalFormat.format(j) + "-" +
                            decimalFormat.format(j + 1) + ") >>\r");
                }
            } else {
                // Otherwise a single opening page, inner spreads, then a single closing page.
                // Example with i at 2 and 5 pages: "  -01" at 2, "02-03" at 3 and "04-  " at 4.
                // The closing label is skipped when no spread was written, that is while j is
                // still 2.
                objectOut(i++ + " << /P (  -01) >>\r");
                int j = 2;
                for (int k = this.pages - 1; i < k; i++, j += 2) {
                    objectOut(i + " << /P (" +
                            decimalFormat.format(j) + "-" +
                            decimalFormat.format(j + 1) + ") >>\r");
                }
                if (j > 2) {
                    objectOut(i + " << /P (" +
                            decimalFormat.format(j) + "-  ) >>\r");
                }
            }

        }
        // Closes /Nums and /PageLabels; the catalog dictionary stays open until the /Metadata
        // entry.
        objectOut("]\r>>\r");

        objectOut("/Metadata " + this.bg_meta + " 0 R\r>>");

        objectEnd();
    }

    /**
     * Writes the info dictionary with subject, creator, producer, and identical creation and
     * modification dates in the PDF date form D:yyyyMMddHHmmss plus a zone offset.
     */
    private void objectInfo()
        throws IOException {
        objectBegin();
        objectOut("<<\r");

        // generatePdf sets title to null, so only the subject is written. Both would go through
        // objectUOut as UTF-16 strings.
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
        nowDateBuf.append(sdFormat.format(this.nowDate));

        // Offset of the default time zone at nowDate, daylight saving included, in minutes.
        // Example: +540 gives "+09'00'"; -210 gives hours -3 and minutes 30, so "-03'30'".
        TimeZone tz = TimeZone.getDefault();
        int rawOffset = tz.getOffset(this.nowDate.getTime()) / 60000;
        int hours = rawOffset / 60;
        int minutes = Math.abs(rawOffset) % 60;

        String hrStr = "";
        if (Math.abs(hours) < 10) {
            if (hours < 0) {
                hrStr = "-0" + Math.abs(hours);
            } else {
                hrStr = "0" + Math.abs(hours);
            }
        } else {
            hrStr = Integer.toString(hours);
        }

        String minStr = "";
        if (minutes < 10) {
            minStr = "0" + Integer.toString(minutes);
        } else {
            minStr = Integer.toString(minutes);
        }

        String tzStr = (rawOffset >= 0 ? "+" : "");
        tzStr += hrStr + "'" + minStr + "'";

        nowDateBuf.append(tzStr);

        objectOut("/Creator (" + this.creator + ")\r");

        objectOut("/Producer (" + PRODUCER + ")\r");

        objectOut("/ModDate (" + nowDateBuf.toString() + ")\r");
        objectOut("/CreationDate (" + nowDateBuf.toString() + ")\r>>");
        objectEnd();
    }

    protected abstract void objectFont()
        throws IOException;

    /**
     * Writes the page tree, the optional ICC stream and one page object per page. Page objects
     * follow a fixed order: order sheet, case, back cover, front cover, vellum, cover or case,
     * then body. Each points at the content stream with the same index j, and pages without their
     * own MediaBox inherit the tree's size.
     */
    private void objectPages()
        throws IOException {
        ICCProfile iccProfile = new ICCProfile();

        objectBegin();

        DecimalFormat decimalFormat = new DecimalFormat("#####0.00");
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);

        // The tree's MediaBox is the default for body pages; in cover-only mode it is the cover
        // size instead.
        if (!this.bCoverOnly) {
            objectOut("<<\r/Type /Pages\r/MediaBox [ 0 0 " +
                decimalFormat.format(this.bodyX) + " " +
                decimalFormat.format(this.bodyY) + " ]\r/Kids [");
        } else {
            objectOut("<<\r/Type /Pages\r/MediaBox [ 0 0 " +
                decimalFormat.format(coverX) + " " +
                decimalFormat.format(coverY) + " ]\r/Kids [");
        }

        StringBuffer buf = new StringBuffer();

        // Kids run from bg_page to bg_page + pages - 1, matching the page objects written below in
        // the same order.
        for (int i = 0; i < this.pages; i++) {
            buf.append(" ");
            buf.append(String.valueOf(this.bg_page+i));
            buf.append(" 0 R");
        }
        buf.append(" ]\r/Count ");
        buf.append(String.valueOf(this.pages));
        buf.append("\r/Resources << /ProcSet [ /PDF /Text /ImageB /ImageC ]\r");

        // The default colour space follows the profile's channel count: 1 is Gray, 4 is CMYK,
        // anything else RGB. It refers to objCount + 1 because the profile stream is the very next
        // object.
        if (this.profile != null) {
            iccProfile.parse(this.profile);

            buf.append("/ColorSpace << /Default");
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
            buf.append(String.valueOf(this.objCount + 1));
            buf.append(" 0 R ] >>\r");
        }
        // The subclass supplies the font resource entries, which must name the font objects it
        // wrote.
        buf.append(getPageFontDefinition());
        buf.append("/XObject <<");
        // XObject names start at /Im2, or at /Im1 when a cover, isOndepanel or isConte applies.
        // They map to consecutive image objects from bg_image, and the /ImN names in addContents
        // must line up with this mapping.
        int i = 2;
        if (this.cover || isOndepanel() || isConte()) {
            i = 1;
        }

        for (int j = 0; j < this.images; i++, j++) {
            buf.append(" /Im");
            buf.append(String.valueOf(i));
            buf.append(" ");
            buf.append(String.valueOf(this.bg_image + j));
            buf.append(" 0 R");
        }
        // Pattern resources are referenced only when a pattern number was assigned; begin() sets
        // the unused marker.
        if (this.bg_pattern != this.PDF_DONOT_USE_PAGE) {
            buf.append(" >>\r/Pattern << /P1 ");
            buf.append(String.valueOf((this.bg_pattern)));
            buf.append(" 0 R /P2 ");
            buf.append(String.valueOf((this.bg_pattern + 1)));
            buf.append(" 0 R >>\r>>\r>>");
        } else {
            buf.append(" >>\r>>\r>>");
        }
        objectOut(buf.toString());
        objectEnd();

        // The profile stream body is the raw profile bytes. /N is the channel count, and both
        // /Length and the added total come from the parsed size.
        if (this.profile != null) {
            StringBuffer bufStream = new StringBuffer();
            bufStream.append("<< /N ");
            bufStream.append(String.valueOf(iccProfile.getColors()));
            bufStream.append(" /Length ");
            bufStream.append(String.valueOf(iccProfile.getSize()));
            bufStream.append(" >>");

            objectStream(bufStream, this.profile, iccProfile.getSize());
        }

        // j is the content index. It advances once per page object, so each page's /Contents is
        // bg_content + j.
        int j = 0;

        // The first page is the order sheet, sized from textX and textY.
        objectBegin();
        StringBuffer bufText = new StringBuffer();
        bufText.append("<<\r");
        bufText.append("/Type /Page\r");
        bufText.append("/Parent ").append(String.valueOf(this.parent))
            .append(" 0 R\r");
        bufText.append("/Contents ").
            append(String.valueOf(this.bg_content + j))
            .append(" 0 R\r");
        bufText.append("/MediaBox [ 0 0 " +
            decimalFormat.format(textX) + " " +
            decimalFormat.format(textY) + " ]\r");
        bufText.append(">>");
        objectOut(bufText.toString());
        objectEnd();
        j++;
        if (this.bookcase) {
            objectBegin();
            StringBuffer bufCase = new StringBuffer();
            bufCase.append("<<\r");
            bufCase.append("/Type /Page\r");
            bufCase.append("/Parent ").append(String.valueOf(this.parent))
                .append(" 0 R\r");
            bufCase.append("/Contents ").
                append(String.valueOf(this.bg_content + j))
                .append(" 0 R\r");
            bufCase.append("/MediaBox [ 0 0 " +
                decimalFormat.format(this.caseX) + " " +
                decimalFormat.format(this.caseY) + " ]\r");
            bufCase.append(">>");
            objectOut(bufCase.toString());
            objectEnd();
            j++;
        }
        if (isBackCoverExistSpec) {
            objectBegin();
            StringBuffer bufBackCover = new StringBuffer();
            bufBackCover.append("<<\r");
            bufBackCover.append("/Type /Page\r");
            bufBackCover.append("/Parent ").
                append(String.valueOf(this.parent)).append(" 0 R\r");
            bufBackCover.append("/Contents ").
                append(String.valueOf(this.bg_content + j)).append(" 0 R\r");
            bufBackCover.append("/MediaBox [ 0 0 " +
                decimalFormat.format(this.additionalBackCoverX) + " " +
                decimalFormat.format(this.additionalBackCoverY) + " ]\r");
            bufBackCover.append(">>");
            objectOut(bufBackCover.toString());
            objectEnd();
            j++;
        }
        if (isFrontCoverExistSpec) {
            objectBegin();
            StringBuffer bufFrontCover = new StringBuffer();
            bufFrontCover.append("<<\r");
            bufFrontCover.append("/Type /Page\r");
            bufFrontCover.append("/Parent ").
                append(String.valueOf(this.parent)).append(" 0 R\r");
            bufFrontCover.append("/Contents ").
                append(String.valueOf(this.bg_content + j)).append(" 0 R\r");
            bufFrontCover.append("/MediaBox [ 0 0 " +
                decimalFormat.format(this.additionalFrontCoverX) + " " +
                decimalFormat.format(this.additionalFrontCoverY) + " ]\r");
            bufFrontCover.append(">>");
            objectOut(bufFrontCover.toString());
            objectEnd();
            j++;
        }
        if (isVellumExistSpec) {
            objectBegin();
            StringBuffer bufVellum = new StringBuffer();
            bufVellum.append("<<\r");
            bufVellum.append("/Type /Page\r");
            bufVellum.append("/Parent ").
                append(String.valueOf(this.parent)).append(" 0 R\r");
            bufVellum.append("/Contents ").
                append(String.valueOf(this.bg_content + j)).append(" 0 R\r");
            bufVellum.append("/MediaBox [ 0 0 " +
                decimalFormat.format(this.additionalVellumX) + " " +
                decimalFormat.format(this.additionalVellumY) + " ]\r");
            bufVellum.append(">>");
            objectOut(bufVellum.toString());
            objectEnd();
            j++;
        }
        // A cover-sized page unless the product sets noCover. Otherwise a case-sized page, except
        // for isOndepanel and isConte specs, which get neither.
        if (this.cover &&
            !AttributeUtils.getAttributeValueAsBoolean(
                this.detectedSpec.getParentVariation().
                getParentProduct().getAttributeSet(), "noCover")
            ) {
            objectBegin();
            StringBuffer bufCover = new StringBuffer();
            bufCover.append("<<\r");
            bufCover.append("/Type /Page\r");
            bufCover.append("/Parent ").
                append(String.valueOf(this.parent)).append(" 0 R\r");
            bufCover.append("/Contents ").
                append(String.valueOf(this.bg_content + j)).append(" 0 R\r");
            bufCover.append("/MediaBox [ 0 0 " +
                decimalFormat.format(this.coverX) + " " +
                decimalFormat.format(this.coverY) + " ]\r");
            bufCover.append(">>");
            objectOut(bufCover.toString());
            objectEnd();
            j++;
        } else if (!isOndepanel() && !isConte()) {
            objectBegin();
            StringBuffer bufCase = new StringBuffer();
            bufCase.append("<<\r");
            bufCase.append("/Type /Page\r");
            bufCase.append("/Parent ").
                append(String.valueOf(this.parent)).append(" 0 R\r");
            bufCase.append("/Contents ").
                append(String.valueOf(this.bg_content + j)).append(" 0 R\r");
            bufCase.append("/MediaBox [ 0 0 " +
                decimalFormat.format(this.caseX) + " " +
                decimalFormat.format(this.caseY) + " ]\r");
            bufCase.append(">>");
            objectOut(bufCase.toString());
            objectEnd();
            j++;
        }

        // Remaining pages are body pages without their own MediaBox, inheriting the tree's body
        // size.
        for (; j < this.pages; j++) {
            objectBegin();
            StringBuffer bufBody = new StringBuffer();
            bufBody.append("<<\r");
            bufBody.append("/Type /Page\r");
            bufBody.append("/Parent ").append(String.valueOf(this.parent))
                .append(" 0 R\r");
            bufBody.append("/Contents ").
                append(String.valueOf(this.bg_content + j)).append(" 0 R\r");
            bufBody.append(">>");
            objectOut(bufBody.toString());
            objectEnd();
        }
    }

    protected abstract String getPageFontDefinition();

    /**
     * Writes one stream object. length must be the byte count of data, because it is added to
     * total for the offsets of later objects.
     */
    protected void objectStream(StringBuffer header, byte[] data, long length)
        throws IOException {
        objectBegin();
        header.append("\rstream\r\n");
        objectOut(header.toString());
        this.outStream.write(data);
        this.total += length;
        objectOut("\rendstream");
        objectEnd();
    }

    /**
     * Like objectStream but with a second data block. length must cover both arrays together.
     */
    protected void objectStreamForGlProductName(StringBuffer header, byte[] data,
            byte[] extraData, long length)
        throws IOException {
        objectBegin();
        header.append("\rstream\r\n");
        objectOut(header.toString());
        this.outStream.write(data);
        this.outStream.write(extraData);
        this.total += length;
        objectOut("\rendstream");
        objectEnd();
    }

    /**
     * Renders the product's XML template with values from setMetaDataValue and writes the result
     * as the metadata stream. Any exception while rendering returns false. The length is the UTF-8
     * byte count, not the character count, so multibyte text gets the right /Length.
     */
    private boolean addMetadata()
        throws IOException {

        String xmlData =
            this.detectedSpec.getParentVariation().getParentProduct().
            getXmlTemplate().getContents();
        StringWriter stringWriter = new StringWriter();

        try {
            Velocity.init();
            VelocityContext velocityContext = new VelocityContext();
            setMetaDataValue(velocityContext);

            VelocityEngine velocityEngine = new VelocityEngine();
            // Renders the template text held in memory; "fileCheckerVelocity" is only the name
            // used when Velocity reports problems.
            velocityEngine.evaluate(velocityContext, stringWriter,
                "fileCheckerVelocity", xmlData);
        } catch (Exception e) {
            return false;
        }

        StringBuffer bufStream = new StringBuffer();
        long length = stringWriter.toString().getBytes(this.XML_CHARSET_NAME).length;
        bufStream.append("<< /Length ");
        bufStream.append(String.valueOf(length));
        bufStream.append(" /Type /Metadata /Subtype /XML>>");

        objectStream(bufStream,
            stringWriter.toString().getBytes(this.XML_CHARSET_NAME), length);

        return true;
    }

    protected abstract void setMetaDataValue(VelocityContext velocityContext) throws UnsupportedEncodingException;

    /**
     * Puts five values under velocityPutKey, velocityPutKey_2, ... _5, for example "paper" through
     * "paper_5". With option items, the item whose label matches inputValue supplies value to
     * value5, XML-escaped. The label is the message text when the item has a message id, otherwise
     * its name. No match gives five empty strings. Without items, the raw input from inputMap
     * fills the first key and the rest stay empty.
     */
    protected void putFiveOptionValue(VelocityContext velocityContext, String velocityPutKey, OrderOption orderOption, String inputValue) throws UnsupportedEncodingException {
        if (orderOption != null && orderOption.getOptionItemSet().size() > 0) {
            int matchCount = 0;
            for (Iterator iterator = AttributeUtils.getDisplayOrderSortedList(orderOption.getOptionItemSet()).iterator();
                 iterator.hasNext();) {
                OptionItem optionItem = (OptionItem)iterator.next();
                if (!StringUtils.isBlank(optionItem.getMessageId())) {
                    String messageIdValue =
                        ApplicationUtils.getMessage(optionItem.getMessageId());
                    if (messageIdValue.equals(inputValue)) {
                        velocityContext.put(velocityPutKey, escapeXmlStr(optionItem.getValue()));
                        velocityContext.put(velocityPutKey + "_2", escapeXmlStr(optionItem.getValue2()));
                        velocityContext.put(velocityPutKey + "_3", escapeXmlStr(optionItem.getValue3()));
                        velocityContext.put(velocityPutKey + "_4", escapeXmlStr(optionItem.getValue4()));
                        velocityContext.put(velocityPutKey + "_5", escapeXmlStr(optionItem.getValue5()));
                        matchCount++;
                    }
                } else if (optionItem.getName().equals(inputValue)){
                    velocityContext.put(velocityPutKey, escapeXmlStr(optionItem.getValue()));
                    velocityContext.put(velocityPutKey + "_2", escapeXmlStr(optionItem.getValue2()));
                    velocityContext.put(velocityPutKey + "_3", escapeXmlStr(optionItem.getValue3()));
                    velocityContext.put(velocityPutKey + "_4", escapeXmlStr(optionItem.getValue4()));
                    velocityContext.put(velocityPutKey + "_5", escapeXmlStr(optionItem.getValue5()));
                    matchCount++;
                }
                // A second match aborts at once with message.error.999, so item labels must be
                // unique within an option.
                if (matchCount > 1) {
                    throw new ApplicationException("message.error.999");
                }
            }
            if (matchCount == 0) {
                velocityContext.put(velocityPutKey, "");
                velocityContext.put(velocityPutKey + "_2", "");
                velocityContext.put(velocityPutKey + "_3", "");
                velocityContext.put(velocityPutKey + "_4", "");
                velocityContext.put(velocityPutKey + "_5", "");
            }
        } else {
            // Free-text options, or a missing option definition, use the raw input escaped for
            // XML; a missing input becomes empty.
            Object value = inputMap.get(velocityPutKey);
            if (value == null) {
                value = "";
            }
            velocityContext.put(velocityPutKey, escapeXmlStr(value));
            velocityContext.put(velocityPutKey + "_2", "");
            velocityContext.put(velocityPutKey + "_3", "");
            velocityContext.put(velocityPutKey + "_4", "");
            velocityContext.put(velocityPutKey + "_5", "");
        }
    }

    /**
     * Escapes the five XML special characters in the string form of obj. It works on UTF-8 bytes:
     * multibyte sequences pass through untouched because all their bytes are 0x80 or higher.
     * Example: A&B "x" becomes A&amp;B &quot;x&quot;. Null or an empty string returns an empty
     * string.
     */
    protected Object escapeXmlStr(Object obj) throws UnsupportedEncodingException {
        if (obj == null || "".equals(obj)) {
            return ("");
        }

        int c;
        String text = obj.toString();
        ByteArrayInputStream byteInput =
            new ByteArrayInputStream(text.getBytes("UTF-8"));
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        while ((c = byteInput.read()) != -1) {
            if (c == '\"') {
                byteOutput.write('&');
                byteOutput.write('q');
                byteOutput.write('u');
                byteOutput.write('o');
                byteOutput.write('t');
                byteOutput.write(';');
            } else if (c == '&') {
                byteOutput.write('&');
                byteOutput.write('a');
                byteOutput.write('m');
                byteOutput.write('p');
                byteOutput.write(';');
            } else if (c == '\'') {
                byteOutput.write('&');
                byteOutput.write('a');
                byteOutput.write('p');
                byteOutput.write('o');
                byteOutput.write('s');
                byteOutput.write(';');
            } else if ( c == '<') {
                byteOutput.write('&');
                byteOutput.write('l');
                byteOutput.write('t');
                byteOutput.write(';');
            } else if ( c == '>') {
                byteOutput.write('&');
                byteOutput.write('g');
                byteOutput.write('t');
                byteOutput.write(';');
            } else {
                byteOutput.write(c);
            }
        }
        String escapeString = byteOutput.toString("UTF-8");
        return (escapeString);
    }

    protected abstract void addOrderSheet() throws IOException;

    /**
     * Fills rows of pdfOutputValue with the order options to print. Options are visited in display
     * order; only those flagged for PDF output and present in inputMap count. Each row holds the
     * display name (message text when the option has a message id), the input value and the option
     * name. orderOptionCount picks the row, so the array must have enough rows for every option
     * that passes.
     */
    protected String[][] getDynamicOrderOptionItems(String[][] pdfOutputValue) {
        SortedMap orderOptionSet =
            this.detectedSpec.getParentVariation().getParentProduct().
            getOrderOptionSet();

        for (Iterator iterator = AttributeUtils.getDisplayOrderSortedList(orderOptionSet).iterator();
             iterator.hasNext();) {
            OrderOption orderOption = (OrderOption)iterator.next();

            String optionName = orderOption.getName();
            String displayName = orderOption.getDisplayName();

            if (!StringUtils.isBlank(orderOption.getMessageId())) {
                displayName = ApplicationUtils.getMessage(orderOption.getMessageId());
            }

            Iterator iterator2 = this.inputMap.keySet().iterator();
            while (iterator2.hasNext()) {
                String itemName = (String)iterator2.next();

                if (optionName.equals(itemName) && orderOption.getPdfOutput()) {
                    String outputValue = (String)this.inputMap.get(itemName);

                    Iterator iterator3 =
                        orderOption.getOptionItemSet().keySet().iterator();

                    boolean isOrderOptionSelect = false;
                    while (iterator3.hasNext()) {
                        Object optionItemName = iterator3.next();
                        OptionItem optionItem =
                            (OptionItem)orderOption.getOptionItemSet().get(optionItemName);
                        // An item with a message id is matched by its message text, any other item
                        // by its key in the item set.
                        if (!"".equals(optionItem.getMessageId())) {
                            optionItemName =
                                ApplicationUtils.getMessage(optionItem.getMessageId());
                        }
                        if (outputValue.equals(optionItemName)) {
                            isOrderOptionSelect = true;
                            break;
                        }
                    }
                    // For options with defined items, input that matches none of them is dropped;
                    // free-text options keep any non-empty input.
                    if (!isOrderOptionSelect &&
                            orderOption.getOptionItemSet().size() > 0) {
                        outputValue = "";
                    }

                    if (!"".equals(outputValue)) {
                        pdfOutputValue[orderOptionCount][0] = displayName;
                        pdfOutputValue[orderOptionCount][1] = (String)this.inputMap.get(itemName);
                        pdfOutputValue[orderOptionCount][2] = orderOption.getName();
                        this.orderOptionCount++;
                        // Only the first matching input key is used per option.
                        break;
                    }
                }
            }
        }
        return pdfOutputValue;
    }

    /**
     * Escapes backslash and parentheses for a PDF literal string, working on the bytes of
     * pdfCharsetName and decoding back. Example: a(b) becomes a\(b\). In a multibyte charset, any
     * byte with one of those values is escaped, even when it is part of a larger character.
     */
    protected String getPdfOutputText(String  text)
        throws IOException {
        if (text == null || "".equals(text)) {
            return ("");
        }

        int c;
        ByteArrayInputStream byteInput =
            new ByteArrayInputStream(text.getBytes(this.pdfCharsetName));
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();

        while ((c = byteInput.read()) != -1) {
            if (c == '\\' || c == '(' || c == ')') {
                byteOutput.write('\\');
            }
            byteOutput.write(c);
        }

        String escapeString = byteOutput.toString(this.pdfCharsetName);
        return (escapeString);
    }

    /**
     * Writes the content streams for every page after the order sheet, in the same order as
     * objectPages: case, back cover, front cover, vellum, cover or case, then body pages. Each
     * stream first paints its image with "q W 0 0 H X 0 cm /ImN Do Q", since an image fills the
     * unit square, then blue zero-width guide frames, gray barcode areas and hatching. i numbers
     * the images; page bounds the middle body spreads.
     */
    private void addContents(int page, int proof)
        throws IOException {
        int i = 1;

        // These factors are built from doubles, so 0.8 and 0.33 carry their binary approximations;
        // results only reach the file through one- or two-decimal formats.
        BigDecimal zeroPointFive, zeroPointTwoFive,
                   zeroPointEight, zeroPointThreeThree,
                   two = BigDecimal.valueOf(2);

        zeroPointFive   = new BigDecimal(0.5);
        zeroPointTwoFive = new BigDecimal(0.25);
        zeroPointEight   = new BigDecimal(0.8);
        zeroPointThreeThree   = new BigDecimal(0.33);

        // Millimetre constants in points: 34 gives 96.38, 62 gives 175.75, 10 gives 28.35, and the
        // default 3 mm margin gives 8.50.
        BigDecimal kBarcodeLm2d = new BigDecimal(getM2d(this.kBarcodeL));
        BigDecimal kCodeLm2d = new BigDecimal(getM2d(this.kCodeL));
        BigDecimal kCodeTm2d = new BigDecimal(getM2d(this.kCodeT));
        BigDecimal kBodyMarginXM2d = new BigDecimal(getM2d(this.bodyMarginX));
        BigDecimal kBodyMarginYM2d = new BigDecimal(getM2d(this.bodyMarginY));

        // The spec's bind attribute must exist. The value "3" suppresses the cover barcode further
        // down.
        String bindType = ((Attribute)this.detectedSpec.getAttributeSet().
            get("bind")).getValue();

        // lbuf collects guide lines, abuf proof marks, bbuf barcode areas, sbuf the stream text
        // and bufStream the stream header; each page clears them before the next.
        StringBuffer lbuf = new StringBuffer();
        StringBuffer abuf = new StringBuffer();
        StringBuffer bbuf = new StringBuffer();
        StringBuffer sbuf = new StringBuffer();
        StringBuffer bufStream = new StringBuffer();

        // One- and two-decimal formats with '.' as separator, used for every coordinate written.
        DecimalFormat format1f = new DecimalFormat();
        format1f.setDecimalFormatSymbols(decimalFormatSymbols);
        format1f.applyPattern("#########0.0");

        DecimalFormat format2f = new DecimalFormat();
        format2f.setDecimalFormatSymbols(decimalFormatSymbols);
        format2f.applyPattern("#########0.00");

        // Case page: an outer frame at the margin, a spine frame centred at W/2 and inset
        // vertically by the trim, and an inner frame inset by margin plus trim on every side.
        if (this.bookcase) {
            BigDecimal withCaseSpine   = Spec.getXSize(this.detectedSpec, PageSize.CaseFat),
                       withCaseWraping = Spec.getYSize(this.detectedSpec, PageSize.CaseFat),
                       withCaseW   = Spec.getXSize(this.detectedSpec, PageSize.CaseDraw),
                       withCaseH   = Spec.getYSize(this.detectedSpec, PageSize.CaseDraw),
                       caseCenterX = withCaseW.divide(two, 2),
                       caseLeftX   = Spec.getXSize(this.detectedSpec, PageSize.CaseMargin),
                       caseLeftY   = Spec.getYSize(this.detectedSpec, PageSize.CaseMargin),
                       caseTrimX = Spec.getXSize(this.detectedSpec, PageSize.CaseInsideTrim),
                       caseTrimY = Spec.getYSize(this.detectedSpec, PageSize.CaseInsideTrim);

            // Example with W 1000, H 700, margins 20, trims 40 and spine 30. Outer frame 20 20 960
            // 660. Spine frame x 485, y 60, width 30, height 580. Inner frame 60 60 880 580.
            String caseLeftXStr = format2f.format(caseLeftX);
            String caseLeftYStr = format2f.format(caseLeftY);
            String caseLeftWStr = format2f.format(withCaseW.subtract(caseLeftX.multiply(two)));
            String caseLeftHStr = format2f.format(withCaseH.subtract(caseLeftY.multiply(two)));
            String caseSpineLeftXStr = format2f.format(caseCenterX.subtract(withCaseSpine.divide(two, 2)));
            String caseSpineLeftYStr = format2f.format(caseLeftY.add(caseTrimY));
            String caseSpineLeftWStr = format2f.format(withCaseSpine);
            String caseSpineLeftHStr = format2f.format(withCaseH.subtract(caseLeftY.add(caseTrimY).multiply(two)));
            String caseRightXStr = format2f.format(caseLeftX.add(caseTrimX));
            String caseRightYStr = format2f.format(caseLeftY.add(caseTrimY));
            String caseRightWStr = format2f.format(withCaseW.subtract(caseLeftX.add(caseTrimX).multiply(two)));
            String caseRightHStr = format2f.format(withCaseH.subtract(caseLeftY.add(caseTrimY).multiply(two)));

            lbuf.append("\r0 w 0 0 1 RG ");
            lbuf.append(getGuideSquareSetting(
                            caseLeftXStr,
                            caseLeftYStr,
                            caseLeftWStr,
                            caseLeftHStr));

            // The spine frame is left out when the variation sets caseAutoCenterGuideLineOff,
            // which defaults to false.
            if (!AttributeUtils.getAttributeValueAsBoolean(
                this.detectedSpec.getParentVariation().getAttributeSet(), "caseAutoCenterGuideLineOff", false)) {
                lbuf.append(getGuideSquareSetting(
                    caseSpineLeftXStr,
                    caseSpineLeftYStr,
                    caseSpineLeftWStr,
                    caseSpineLeftHStr));
            }

            lbuf.append(getGuideSquareSetting(
                caseRightXStr,
                caseRightYStr,
                caseRightWStr,
                caseRightHStr));

            // Up to four free guide frames, each switched on by caseGuideLineDisplay1 to 4 on the
            // spec and placed by the matching position and size values.
            for (int j = 1; j <= 4; j++) {
                if (AttributeUtils.getAttributeValueAsBoolean(
                    this.detectedSpec.getAttributeSet(), "caseGuideLineDisplay" + j)) {
                    String freeLineX = format2f.format(Spec.getXSize(
                        this.detectedSpec,
                        false,
                        "caseGuideLinePositionX" + j));
                    String freeLineY = format2f.format(Spec.getXSize(
                        this.detectedSpec,
                        false,
                        "caseGuideLinePositionY" + j));
                    String freeLineWidth = format2f.format(Spec.getXSize(
                        this.detectedSpec,
                        false,
                        "caseGuideLineWidth" + j));
                    String freeLineHeight = format2f.format(Spec.getXSize(
                        this.detectedSpec,
                        false,
                        "caseGuideLineHeight" + j));
                    lbuf.append(getGuideSquareSetting(freeLineX, freeLineY, freeLineWidth, freeLineHeight));
                }
            }

            // Resets the fill colour to black for whatever follows.
            lbuf.append("0 g");

            StringBuffer patternBuf = new StringBuffer();

            // casePageSlashGuide hatches four bands: above and below the spine area, and the right
            // and left trim strips.
            if (AttributeUtils.getAttributeValueAsBoolean(
                this.detectedSpec.getParentVariation().getAttributeSet(), "casePageSlashGuide")) {
                patternBuf.append(createSlashArea(
                        caseCenterX.doubleValue() - withCaseSpine.doubleValue() / 2,
                        caseLeftY.doubleValue(),
                        caseCenterX.doubleValue() + withCaseSpine.doubleValue() / 2 - caseLeftX.doubleValue(),
                        caseTrimY.doubleValue(), true,
                        this.casePageSlashGuideAreaStep));
                patternBuf.append(createSlashArea(
                        caseCenterX.doubleValue() - withCaseSpine.doubleValue() / 2,
                        withCaseH.doubleValue() - caseLeftY.doubleValue() - caseTrimY.doubleValue(),
                        caseCenterX.doubleValue() + withCaseSpine.doubleValue() / 2 - caseLeftX.doubleValue(),
                        caseTrimY.doubleValue(), true,
                        this.casePageSlashGuideAreaStep));
                patternBuf.append(createSlashArea(
                        withCaseW.doubleValue() - caseTrimX.doubleValue() - caseLeftX.doubleValue(),
                        caseLeftY.doubleValue() + caseTrimY.doubleValue(),
                        caseTrimX.doubleValue(),
                        withCaseH.doubleValue() - (caseLeftY.doubleValue() + caseTrimY.doubleValue()) * 2, false,
                        this.casePageSlashGuideAreaStep));
                patternBuf.append(createSlashArea(
                        caseLeftX.doubleValue(),
                        caseLeftY.doubleValue(),
                        caseTrimX.doubleValue(),
                        withCaseH.doubleValue() - caseLeftY.doubleValue() * 2, false,
                        this.casePageSlashGuideAreaStep));
            }

            // Free hatch areas 1 to 4. When caseSlashHorizontalLineN is set, createSlashArea gets
            // false and steps its lines along Y instead of X.
            for (int j = 1; j <= 4; j++) {
                if (AttributeUtils.getAttributeValueAsBoolean(
                    this.detectedSpec.getAttributeSet(), "caseSlashDisplay" + j)) {
                    BigDecimal freeSlashX     = Spec.getXSize(this.detectedSpec, false, "caseSlashPositionX" + j),
                               freeSlashY     = Spec.getXSize(this.detectedSpec, false, "caseSlashPositionY" + j),
                               freeSlashWidth = Spec.getXSize(this.detectedSpec, false, "caseSlashWidth" + j),
                               freeSlashHeight = Spec.getXSize(this.detectedSpec, false, "caseSlashHeight" + j);
                    boolean isHorizon = !AttributeUtils.getAttributeValueAsBoolean(
                        this.detectedSpec.getAttributeSet(), "caseSlashHorizontalLine" + j);
                    patternBuf.append(createSlashArea(
                            freeSlashX.doubleValue(),
                            freeSlashY.doubleValue(),
                            freeSlashWidth.doubleValue(),
                            freeSlashHeight.doubleValue(),
                            isHorizon, this.freeSlashAreaStep));
                }
            }

            // Default case barcode: a gray 63.75 x 8.50 bar starting 175.75 pt left of the spine
            // edge and 14.17 pt (5 mm) above the margin, plus a 17.25 pt square 72.28 pt to its
            // right. These are 0.75 times the cover's 85 x 11.33 bar and 23 pt square.
            BigDecimal bx = caseCenterX.subtract(withCaseSpine.divide(two, 2)).subtract(kCodeLm2d);
            BigDecimal by = caseLeftY.add(new BigDecimal(getM2d(5)));
            if (!AttributeUtils.getAttributeValueAsBoolean(
                    this.detectedSpec.getParentVariation().getAttributeSet(),
                    "unusedDefaultBarcodeSettings")) {
                bbuf.setLength(0);
                bbuf.append( "\r.5 g " ).append( format1f.format(bx) );
                bbuf.append(" ").append(   format1f.format(by) );
                bbuf.append(" 63.75 8.50 re f ");
                bbuf.append( format1f.format(bx.add(kBarcodeLm2d.multiply(new BigDecimal(0.75)))) ).append(" ");
                bbuf.append( format1f.format(by) ).append(" 17.25 17.25 re f 0 g" );
            } else {
                // With unusedDefaultBarcodeSettings, up to four free filled areas from
                // caseBarcodeDisplay1 to 4 on the variation replace the default.
                bbuf.append("\r.5 g ");
                for (int j = 1; j <= 4; j++) {
                    if (AttributeUtils.getAttributeValueAsBoolean(
                        this.detectedSpec.getParentVariation().getAttributeSet(), "caseBarcodeDisplay" + j)) {
                        String freeBarcodeX = format2f.format(Spec.getXSize(
                            this.detectedSpec,
                            true,
                            "caseBarcodePositionX" + j));
                        String freeBarcodeY = format2f.format(Spec.getXSize(
                            this.detectedSpec,
                            true,
                            "caseBarcodePositionY" + j));
                        String freeBarcodeWidth = format2f.format(Spec.getXSize(
                            this.detectedSpec,
                            true,
                            "caseBarcodeWidth" + j));
                        String freeBarcodeHeight = format2f.format(Spec.getXSize(
                            this.detectedSpec,
                            true,
                            "caseBarcodeHeight" + j));
                        bbuf.append(getFreeBarcodeImageSetting(freeBarcodeX, freeBarcodeY, freeBarcodeWidth, freeBarcodeHeight));
                    }
                }
                bbuf.append("0 g");
            }
            bbuf.append("\r");

            bufStream.setLength(0);
            sbuf.setLength(0);
            // Scales the image to the full case size at the origin; the overlays are drawn after
            // it so they sit on top.
            sbuf.append("q ").append(format2f.format(withCaseW)).append(" 0 0 ").append(format2f.format(withCaseH));
            sbuf.append(" 0 0 cm /Im").append(String.valueOf(i++)).append(" Do Q");
            sbuf.append(lbuf.toString()).append(bbuf.toString()).append(patternBuf.toString());

            // /Length uses the character count, which equals the byte count because the stream
            // text is plain ASCII numbers and operators.
            bufStream.append("<< /Length ").append(String.valueOf(sbuf.length())).append(" >>");
            objectStream(bufStream, sbuf.toString().getBytes(), sbuf.length());

            // Clears the buffers so the next page starts empty.
            lbuf.setLength(0);
            sbuf.setLength(0);
            bbuf.setLength(0);
            bufStream.setLength(0);
        }

        // Additional back-cover pages get only the image and one margin frame.
        if (isBackCoverExistSpec) {
            Spec.getXSize(this.detectedSpec, PageSize.AdditionalBackCoverFat);
            Spec.getYSize(this.detectedSpec, PageSize.AdditionalBackCoverFat);
            BigDecimal withCaseW   = Spec.getXSize(this.detectedSpec, PageSize.AdditionalBackCoverDraw);
            BigDecimal withCaseH   = Spec.getYSize(this.detectedSpec, PageSize.AdditionalBackCoverDraw);
            withCaseW.divide(two, 2);
            BigDecimal caseLeftX   = Spec.getXSize(this.detectedSpec, PageSize.AdditionalBackCoverMargin);
            BigDecimal caseLeftY   = Spec.getYSize(this.detectedSpec, PageSize.AdditionalBackCoverMargin);
            Spec.getXSize(this.detectedSpec, PageSize.AdditionalBackCoverInsideTrim);
            Spec.getYSize(this.detectedSpec, PageSize.AdditionalBackCoverInsideTrim);

            String caseLeftXStr = format2f.format(caseLeftX);
            String caseLeftYStr = format2f.format(caseLeftY);
            String caseLeftWStr = format2f.format(withCaseW.subtract(caseLeftX.multiply(two)));
            String caseLeftHStr = format2f.format(withCaseH.subtract(caseLeftY.multiply(two)));

            lbuf.append("\r0 w 0 0 1 RG ");
            lbuf.append(getGuideSquareSetting(
                            caseLeftXStr,
                            caseLeftYStr,
                            caseLeftWStr,
                            caseLeftHStr));

            lbuf.append("0 g");

            bbuf.append("\r");

            bufStream.setLength(0);
            sbuf.setLength(0);
            sbuf.append("q ").append(format2f.format(withCaseW)).append(" 0 0 ").append(format2f.format(withCaseH));
            sbuf.append(" 0 0 cm /Im").append(String.valueOf(i++)).append(" Do Q");
            sbuf.append(lbuf.toString()).append(bbuf.toString());

            bufStream.append("<< /Length ").append(String.valueOf(sbuf.length())).append(" >>");
            objectStream(bufStream, sbuf.toString().getBytes(), sbuf.length());

            lbuf.setLength(0);
            sbuf.setLength(0);
            bbuf.setLength(0);
            bufStream.setLength(0);
        }

        // Additional front-cover pages are drawn the same way as the back cover: image plus margin
        // frame.
        if (isFrontCoverExistSpec) {
            Spec.getXSize(this.detectedSpec, PageSize.AdditionalFrontCoverFat);
            Spec.getYSize(this.detectedSpec, PageSize.AdditionalFrontCoverFat);
            BigDecimal withCaseW   = Spec.getXSize(this.detectedSpec, PageSize.AdditionalFrontCoverDraw);
            BigDecimal withCaseH   = Spec.getYSize(this.detectedSpec, PageSize.AdditionalFrontCoverDraw);
            withCaseW.divide(two, 2);
            BigDecimal caseLeftX   = Spec.getXSize(this.detectedSpec, PageSize.AdditionalFrontCoverMargin);
            BigDecimal caseLeftY   = Spec.getYSize(this.detectedSpec, PageSize.AdditionalFrontCoverMargin);
            Spec.getXSize(this.detectedSpec, PageSize.AdditionalFrontCoverInsideTrim);
            Spec.getYSize(this.detectedSpec, PageSize.AdditionalFrontCoverInsideTrim);

            String caseLeftXStr = format2f.format(caseLeftX);
            String caseLeftYStr = format2f.format(caseLeftY);
            String caseLeftWStr = format2f.format(withCaseW.subtract(caseLeftX.multiply(two)));
            String caseLeftHStr = format2f.format(withCaseH.subtract(caseLeftY.multiply(two)));

            lbuf.append("\r0 w 0 0 1 RG ");
            lbuf.append(getGuideSquareSetting(
                            caseLeftXStr,
                            caseLeftYStr,
                            caseLeftWStr,
                            caseLeftHStr));

            lbuf.append("0 g");

            bbuf.append("\r");

            bufStream.setLength(0);
            sbuf.setLength(0);
            sbuf.append("q ").append(format2f.format(withCaseW)).append(" 0 0 ").append(format2f.format(withCaseH));
            sbuf.append(" 0 0 cm /Im").append(String.valueOf(i++)).append(" Do Q");
            sbuf.append(lbuf.toString()).append(bbuf.toString());

            bufStream.append("<< /Length ").append(String.valueOf(sbuf.length())).append(" >>");
            objectStream(bufStream, sbuf.toString().getBytes(), sbuf.length());

            lbuf.setLength(0);
            sbuf.setLength(0);
            bbuf.setLength(0);
            bufStream.setLength(0);
        }

        // Vellum pages are drawn the same way as the back cover: image plus margin frame.
        if (isVellumExistSpec) {
            Spec.getXSize(this.detectedSpec, PageSize.AdditionalVellumFat);
            Spec.getYSize(this.detectedSpec, PageSize.AdditionalVellumFat);
            BigDecimal withCaseW   = Spec.getXSize(this.detectedSpec, PageSize.AdditionalVellumDraw);
            BigDecimal withCaseH   = Spec.getYSize(this.detectedSpec, PageSize.AdditionalVellumDraw);
            withCaseW.divide(two, 2);
            BigDecimal caseLeftX   = Spec.getXSize(this.detectedSpec, PageSize.AdditionalVellumMargin);
            BigDecimal caseLeftY   = Spec.getYSize(this.detectedSpec, PageSize.AdditionalVellumMargin);
            Spec.getXSize(this.detectedSpec, PageSize.AdditionalVellumInsideTrim);
            Spec.getYSize(this.detectedSpec, PageSize.AdditionalVellumInsideTrim);

            String caseLeftXStr = format2f.format(caseLeftX);
            String caseLeftYStr = format2f.format(caseLeftY);
            String caseLeftWStr = format2f.format(withCaseW.subtract(caseLeftX.multiply(two)));
            String caseLeftHStr = format2f.format(withCaseH.subtract(caseLeftY.multiply(two)));

            lbuf.append("\r0 w 0 0 1 RG ");
            lbuf.append(getGuideSquareSetting(
                            caseLeftXStr,
                            caseLeftYStr,
                            caseLeftWStr,
                            caseLeftHStr));

            lbuf.append("0 g");

            bbuf.append("\r");

            bufStream.setLength(0);
            sbuf.setLength(0);
            sbuf.append("q ").append(format2f.format(withCaseW)).append(" 0 0 ").append(format2f.format(withCaseH));
            sbuf.append(" 0 0 cm /Im").append(String.valueOf(i++)).append(" Do Q");
            sbuf.append(lbuf.toString()).append(bbuf.toString());

            bufStream.append("<< /Length ").append(String.valueOf(sbuf.length())).append(" >>");
            objectStream(bufStream, sbuf.toString().getBytes(), sbuf.length());

            lbuf.setLength(0);
            sbuf.setLength(0);
            bbuf.setLength(0);
            bufStream.setLength(0);
        }

        // This block, including the body pages, runs only when a cover, isOndepanel or isConte
        // applies.
        if (this.cover || isOndepanel() || isConte()) {
            if (!AttributeUtils.getAttributeValueAsBoolean(
                this.detectedSpec.getParentVariation().getParentProduct().
                getAttributeSet(), "noCover")) {
                BigDecimal withSpine   = Spec.getXSize(this.detectedSpec, PageSize.CoverFat),
                           withWraping = Spec.getYSize(this.detectedSpec, PageSize.CoverFat),
                           withW   = Spec.getXSize(this.detectedSpec, PageSize.CoverDraw),
                           withH   = Spec.getYSize(this.detectedSpec, PageSize.CoverDraw),
                           centerX = withW.divide(two, 2),
                           leftX   = Spec.getXSize(this.detectedSpec, PageSize.CoverMargin),
                           leftY   = Spec.getYSize(this.detectedSpec, PageSize.CoverMargin);
                BigDecimal frontFlipX   = Spec.getXSize(this.detectedSpec, PageSize.FoldLine),
                           frontFlipW   = Spec.getYSize(this.detectedSpec, PageSize.FoldLine);

                String leftXStr       = format2f.format(leftX);
                String leftYStr       = format2f.format(leftY);
                String leftWStr       = format2f.format(withW.subtract(leftX.multiply(two)));
                String leftHStr       = format2f.format(withH.subtract(leftY.multiply(two)));
                String midLeftXStr    = format2f.format(centerX.subtract(withSpine.divide(two, 2)));
                String midLeftYStr    = format2f.format(leftY);
                String midLeftWStr    = format2f.format(withSpine);
                String midLeftHStr    = format2f.format(withH.subtract(leftY.multiply(two)));
                // With a fold line (frontFlipX non-zero), the cover also gets two strips of width
                // frontFlipW: one ending frontFlipX past the left margin, one starting frontFlipX
                // before the right margin. Example: W 1000, margin 20, frontFlipX 100, frontFlipW
                // 10 gives strips at 110-120 and 880-890.
                String roundRightXStr = format2f.format(leftX.add(frontFlipX).subtract(frontFlipW));
                String roundRightYStr = format2f.format(leftY);
                String roundRightWStr = format2f.format(frontFlipW);
                String roundRightHStr = format2f.format(withH.subtract(leftY.multiply(two)));
                String rightXStr      = format2f.format(leftX.add(withW).subtract(leftX.multiply(two)).subtract(frontFlipX));
                String rightYStr      = format2f.format(leftY);
                String rightWStr      = format2f.format(frontFlipW);
                String rightHStr      = format2f.format(withH.subtract(leftY.multiply(two)));

                if (frontFlipX.compareTo(BigDecimal.valueOf(0)) != 0) {
                    lbuf.append("\r0 w 0 0 1 RG ");
                    lbuf.append(getGuideSquareSetting(
                                    leftXStr,
                                    leftYStr,
                                    leftWStr,
                                    leftHStr));
                    lbuf.append(getGuideSquareSetting(
                                    midLeftXStr,
                                    midLeftYStr,
                                    midLeftWStr,
                                    midLeftHStr));
                    lbuf.append(getGuideSquareSetting(
                                    roundRightXStr,
                                    roundRightYStr,
                                    roundRightWStr,
                                    roundRightHStr));

                    // coverAutoCenterGuideLineOff removes the right strip in the fold layout but
                    // the spine frame in the plain layout.
                    if (!AttributeUtils.getAttributeValueAsBoolean(
                        this.detectedSpec.getParentVariation().getAttributeSet(), "coverAutoCenterGuideLineOff", false)) {
                        lbuf.append(getGuideSquareSetting(
                            rightXStr,
                            rightYStr,
                            rightWStr,
                            rightHStr));
                    }
                } else {
                    lbuf.append("\r0 w 0 0 1 RG ");
                    lbuf.append(getGuideSquareSetting(
                                    leftXStr,
                                    leftYStr,
                                    leftWStr,
                                    leftHStr));
                    if (!AttributeUtils.getAttributeValueAsBoolean(
                        this.detectedSpec.getParentVariation().getAttributeSet(), "coverAutoCenterGuideLineOff", false)) {
                        lbuf.append(getGuideSquareSetting(
                            midLeftXStr,
                            midLeftYStr,
                            midLeftWStr,
                            midLeftHStr));
                    }
                }
                for (int j = 1; j <= 4; j++) {
                    if (AttributeUtils.getAttributeValueAsBoolean(
                        this.detectedSpec.getAttributeSet(), "coverGuideLineDisplay" + j)) {
                        String freeLineX = format2f.format(Spec.getXSize(
                            this.detectedSpec,
                            false,
                            "coverGuideLinePositionX" + j));
                        String freeLineY = format2f.format(Spec.getXSize(
                            this.detectedSpec,
                            false,
                            "coverGuideLinePositionY" + j));
                        String freeLineWidth = format2f.format(Spec.getXSize(
                            this.detectedSpec,
                            false,
                            "coverGuideLineWidth" + j));
                        String freeLineHeight = format2f.format(Spec.getXSize(
                            this.detectedSpec,
                            false,
                            "coverGuideLineHeight" + j));
                        lbuf.append(getGuideSquareSetting(freeLineX, freeLineY, freeLineWidth, freeLineHeight));
                    }
                }

                lbuf.append("0 g");

                // Four corner arcs at the inner frame's corners, each inside its own q/Q so its
                // translation does not carry over.
                if (this.roundedCorners) {
                    lbuf.append("\rq 0 w 0 0 1 RG ");
                    lbuf.append(getRoundedCornersSetting(this.cornerTypeRightTop,
                            leftX.add(withW.subtract(leftX.multiply(two))),
                            leftY.add(withH.subtract(leftY.multiply(two))),
                            this.roundedCornersRadius));
                    lbuf.append("S Q ");
                    lbuf.append("\rq 0 w 0 0 1 RG ");
                    lbuf.append(getRoundedCornersSetting(this.cornerTypeRightBottom,
                            leftX.add(withW.subtract(leftX.multiply(two))),
                            leftY,
                            this.roundedCornersRadius));
                    lbuf.append("S Q ");
                    lbuf.append("\rq 0 w 0 0 1 RG ");
                    lbuf.append(getRoundedCornersSetting(this.cornerTypeLeftTop,
                            leftX,
                            leftY.add(withH.subtract(leftY.multiply(two))),
                            this.roundedCornersRadius));
                    lbuf.append("S Q ");
                    lbuf.append("\rq 0 w 0 0 1 RG ");
                    lbuf.append(getRoundedCornersSetting(this.cornerTypeLeftBottom,
                            leftX,
                            leftY,
                            this.roundedCornersRadius));
                    lbuf.append("S Q ");
                }
                // Proof marks: two '@' glyphs drawn as outlines. Example with W 600, margin 20 and
                // H 400: inner width 560, marks at x 160 and 440, size 280 (capped at the inner
                // height 360), font size 224. The first glyph starts at 160 - 92.4 = 67.6, y 200 -
                // 70 = 130, and the second 280 to the right.
                if ( proof != 0 ) {
                    BigDecimal markLeftX = withW.multiply(zeroPointFive)
                            .subtract(withW.subtract(leftX.multiply(two)).multiply(zeroPointTwoFive));
                    BigDecimal markRightX = withW.multiply(zeroPointFive)
                            .add(withW.subtract(leftX.multiply(two)).multiply(zeroPointTwoFive));
                    BigDecimal markY = withH.multiply(zeroPointFive);
                    BigDecimal markSize = withW.subtract(leftX.multiply(two)).multiply(zeroPointFive);
                    if (markSize.compareTo(withH.subtract(leftY.multiply(two))) > 0) {
                        markSize = withH.subtract(leftY.multiply(two));
                    }
                    abuf.append("\rBT /F0 ")
                    .append(format1f.format(markSize.multiply(zeroPointEight)));
                    abuf.append(" Tf 1 Tr ")
                    .append(format1f.format(markLeftX.subtract(markSize.multiply(zeroPointThreeThree))))
                    .append(" ");
                    abuf.append(format1f.format(markY.subtract(markSize.multiply(zeroPointTwoFive))))
                    .append(" Td (@) Tj ")
                    .append(format1f.format(markLeftX.negate().add(markRightX)))
                    .append(" 0 Td (@) Tj 0 Tr ET");
                } else {
                    abuf = new StringBuffer();
                }

                StringBuffer patternBuf = new StringBuffer();

                // The default barcode applies unless the variation sets
                // unusedDefaultBarcodeSettings.
                if (!AttributeUtils.getAttributeValueAsBoolean(
                    this.detectedSpec.getParentVariation().getAttributeSet(), "unusedDefaultBarcodeSettings")) {
                    if (frontFlipX.compareTo(BigDecimal.valueOf(0)) != 0) {
                        BigDecimal bx = centerX.subtract(withSpine.divide(two, 2)).subtract(kCodeLm2d);
                        BigDecimal by = leftY.add(kCodeTm2d);
                        BigDecimal fbx = leftX.add(kCodeTm2d);
                        BigDecimal fby = leftY.add(kCodeTm2d);
                        String bbuf2_x = format1f.format(bx.add(kBarcodeLm2d));
                        String bbuf3_x = format1f.format(fbx.add(kBarcodeLm2d));

                        // Fold layout: one barcode block left of the spine and a second at the
                        // left margin, both 28.35 pt above the margin.
                        bbuf.append( "\r.5 g " )
                            .append( format1f.format(bx) )
                            .append(" ").append( format1f.format(by) )
                            .append(" 85 11.33 re f ")
                            .append( bbuf2_x ).append(" ").append( format1f.format(by) )
                            .append(" 23 23 re f ")
                            .append( format1f.format(fbx) ).append(" ").append( format1f.format(fby) )
                            .append(" 85 11.33 re f ")
                            .append( bbuf3_x ).append(" ").append( format1f.format(fby) )
                            .append(" 23 23 re f 0 g" ) ;
                    } else {
                        // Plain layout: one block left of the spine unless bind is "3". The proof
                        // marks from abuf are appended to bbuf, so clearing bbuf for soft-cover or
                        // board binding drops them too.
                        if (!"3".equals(bindType)) {
                            BigDecimal bx = centerX.subtract(withSpine.divide(two, 2)).subtract(kCodeLm2d);
                            BigDecimal by = leftY.add(kCodeTm2d);
                            bbuf.append( "\r.5 g " ).append( format1f.format(bx) )
                                .append(" ").append( format1f.format(by) )
                                .append(" 85 11.33 re f ");
                            bbuf.append( format1f.format(bx.add(kBarcodeLm2d))).append(" ")
                                .append( format1f.format(by) )
                                .append(" 23 23 re f 0 g\r").append( abuf.toString() );

                            if( bindType.equals(String.valueOf(BindType.BindSoftCover))
                                || bindType.equals(String.valueOf(BindType.BindBoard)) ) {
                                bbuf = new StringBuffer();
                            }
                        }
                    }
                    if (bindType.equals("3")) {
                        bbuf = new StringBuffer();
                    }
                } else {
                    bbuf.append( "\r.5 g " );
                    for (int j = 1; j <= 4; j++) {
                        if (AttributeUtils.getAttributeValueAsBoolean(
                            this.detectedSpec.getParentVariation().getAttributeSet(), "coverBarcodeDisplay" + j)) {
                            String freeBarcodeX = format2f.format(Spec.getXSize(
                                this.detectedSpec,
                                true,
                                "coverBarcodePositionX" + j));
                            String freeBarcodeY = format2f.format(Spec.getXSize(
                                this.detectedSpec,
                                true,
                                "coverBarcodePositionY" + j));
                            String freeBarcodeWidth = format2f.format(Spec.getXSize(
                                this.detectedSpec,
                                true,
                                "coverBarcodeWidth" + j));
                            String freeBarcodeHeight = format2f.format(Spec.getXSize(
                                this.detectedSpec,
                                true,
                                "coverBarcodeHeight" + j));
                            bbuf.append(getFreeBarcodeImageSetting(freeBarcodeX, freeBarcodeY, freeBarcodeWidth, freeBarcodeHeight));
                        }
                    }
                    bbuf.append("0 g");
                }

                for (int j = 1; j <= 4; j++) {
                    if (AttributeUtils.getAttributeValueAsBoolean(this.detectedSpec.getAttributeSet(), "coverSlashDisplay" + j)) {
                        BigDecimal freeSlashX     = Spec.getXSize(this.detectedSpec, false, "coverSlashPositionX" + j),
                                   freeSlashY     = Spec.getXSize(this.detectedSpec, false, "coverSlashPositionY" + j),
                                   freeSlashWidth = Spec.getXSize(this.detectedSpec, false, "coverSlashWidth" + j),
                                   freeSlashHeight = Spec.getXSize(this.detectedSpec, false, "coverSlashHeight" + j);
                        boolean isHorizon = !AttributeUtils.getAttributeValueAsBoolean(this.detectedSpec.getAttributeSet(), "coverSlashHorizontalLine" + j);

                        patternBuf.append(createSlashArea(
                                freeSlashX.doubleValue(),
                                freeSlashY.doubleValue(),
                                freeSlashWidth.doubleValue(),
                                freeSlashHeight.doubleValue(),
                                isHorizon, this.freeSlashAreaStep));
                    }
                }

                // The cover image fills the whole cover size; the barcode buffer is left out for
                // bind "3".
                sbuf.append("q ").append(format2f.format(withW)).append(" 0 0 ").append(format2f.format(withH));
                sbuf.append(" 0 0 cm /Im").append(String.valueOf(i++)).append(" Do Q");

                sbuf.append(lbuf.toString())
                    .append( !bindType.equals("3") ? bbuf.toString() : "" );

                sbuf.append("\r").append(patternBuf.toString());

                bufStream.append("<< /Length ").append(String.valueOf(sbuf.length())).append(" >>");
                objectStream(bufStream,
                        sbuf.toString().getBytes(), sbuf.length());
            } else if (!isOndepanel() && !isConte()) {
                // Case-sized page used when the product sets noCover: the same frames, hatching
                // and barcode as the bookcase page above.
                BigDecimal withCaseSpine = Spec.getXSize(this.detectedSpec, PageSize.CaseFat),
                           withCaseWraping = Spec.getYSize(this.detectedSpec, PageSize.CaseFat),
                           withCaseW   = Spec.getXSize(this.detectedSpec, PageSize.CaseDraw),
                           withCaseH   = Spec.getYSize(this.detectedSpec, PageSize.CaseDraw),
                           caseCenterX = withCaseW.divide(two, 2),
                           caseLeftX   = Spec.getXSize(this.detectedSpec, PageSize.CaseMargin),
                           caseLeftY   = Spec.getYSize(this.detectedSpec, PageSize.CaseMargin),
                           caseTrimX = Spec.getXSize(this.detectedSpec, PageSize.CaseInsideTrim),
                           caseTrimY = Spec.getYSize(this.detectedSpec, PageSize.CaseInsideTrim);

                String caseLeftXStr = format2f.format(caseLeftX);
                String caseLeftYStr = format2f.format(caseLeftY);
                String caseLeftWStr = format2f.format(withCaseW.subtract(caseLeftX.multiply(two)));
                String caseLeftHStr = format2f.format(withCaseH.subtract(caseLeftY.multiply(two)));
                String caseSpineLeftXStr = format2f.format(caseCenterX.subtract(withCaseSpine.divide(two, 2)));
                String caseSpineLeftYStr = format2f.format(caseLeftY.add(caseTrimY));
                String caseSpineLeftWStr = format2f.format(withCaseSpine);
                String caseSpineLeftHStr = format2f.format(withCaseH.subtract(caseLeftY.add(caseTrimY).multiply(two)));
                String caseRightXStr = format2f.format(caseLeftX.add(caseTrimX));
                String caseRightYStr = format2f.format(caseLeftY.add(caseTrimY));
                String caseRightWStr = format2f.format(withCaseW.subtract(caseLeftX.add(caseTrimX).multiply(two)));
                String caseRightHStr = format2f.format(withCaseH.subtract(caseLeftY.add(caseTrimY).multiply(two)));

                lbuf.append("\r0 w 0 0 1 RG ");
                lbuf.append(getGuideSquareSetting(
                                caseLeftXStr,
                                caseLeftYStr,
                                caseLeftWStr,
                                caseLeftHStr));

                if (!AttributeUtils.getAttributeValueAsBoolean(
                    this.detectedSpec.getParentVariation().getAttributeSet(), "caseAutoCenterGuideLineOff", false)) {
                    lbuf.append(getGuideSquareSetting(
                        caseSpineLeftXStr,
                        caseSpineLeftYStr,
                        caseSpineLeftWStr,
                        caseSpineLeftHStr));
                }

                lbuf.append(getGuideSquareSetting(
                    caseRightXStr,
                    caseRightYStr,
                    caseRightWStr,
                    caseRightHStr));

                for (int j = 1; j <= 4; j++) {
                    if (AttributeUtils.getAttributeValueAsBoolean(
                        this.detectedSpec.getAttributeSet(), "caseGuideLineDisplay" + j)) {
                        String freeLineX = format2f.format(Spec.getXSize(
                            this.detectedSpec,
                            false,
                            "caseGuideLinePositionX" + j));
                        String freeLineY = format2f.format(Spec.getXSize(
                            this.detectedSpec,
                            false,
                            "caseGuideLinePositionY" + j));
                        String freeLineWidth = format2f.format(Spec.getXSize(
                            this.detectedSpec,
                            false,
                            "caseGuideLineWidth" + j));
                        String freeLineHeight = format2f.format(Spec.getXSize(
                            this.detectedSpec,
                            false,
                            "caseGuideLineHeight" + j));
                        lbuf.append(getGuideSquareSetting(freeLineX, freeLineY, freeLineWidth, freeLineHeight));
                    }
                }

                lbuf.append("0 g");

                StringBuffer patternBuf = new StringBuffer();

                if (AttributeUtils.getAttributeValueAsBoolean(
                    this.detectedSpec.getParentVariation().getAttributeSet(), "casePageSlashGuide")) {
                    patternBuf.append(createSlashArea(
                            caseCenterX.doubleValue() - withCaseSpine.doubleValue() / 2,
                            caseLeftY.doubleValue(),
                            caseCenterX.doubleValue() + withCaseSpine.doubleValue() / 2 - caseLeftX.doubleValue(),
                            caseTrimY.doubleValue(), true,
                            this.casePageSlashGuideAreaStep));
                    patternBuf.append(createSlashArea(
                            caseCenterX.doubleValue() - withCaseSpine.doubleValue() / 2,
                            withCaseH.doubleValue() - caseLeftY.doubleValue() - caseTrimY.doubleValue(),
                            caseCenterX.doubleValue() + withCaseSpine.doubleValue() / 2 - caseLeftX.doubleValue(),
                            caseTrimY.doubleValue(), true,
                            this.casePageSlashGuideAreaStep));
                    patternBuf.append(createSlashArea(
                            withCaseW.doubleValue() - caseTrimX.doubleValue() - caseLeftX.doubleValue(),
                            caseLeftY.doubleValue() + caseTrimY.doubleValue(),
                            caseTrimX.doubleValue(),
                            withCaseH.doubleValue() - (caseLeftY.doubleValue() + caseTrimY.doubleValue()) * 2, false,
                            this.casePageSlashGuideAreaStep));
                    patternBuf.append(createSlashArea(
                            caseLeftX.doubleValue(),
                            caseLeftY.doubleValue(),
                            caseTrimX.doubleValue(),
                            withCaseH.doubleValue() - caseLeftY.doubleValue() * 2, false,
                            this.casePageSlashGuideAreaStep));
                }

                for (int j = 1; j <= 4; j++) {
                    if (AttributeUtils.getAttributeValueAsBoolean(this.detectedSpec.getAttributeSet(), "caseSlashDisplay" + j)) {
                        BigDecimal freeSlashX       = Spec.getXSize(this.detectedSpec, false, "caseSlashPositionX" + j),
                                   freeSlashY       = Spec.getXSize(this.detectedSpec, false, "caseSlashPositionY" + j),
                                   freeSlashWidth   = Spec.getXSize(this.detectedSpec, false, "caseSlashWidth" + j),
                                   freeSlashHeight  = Spec.getXSize(this.detectedSpec, false, "caseSlashHeight" + j);
                        boolean isHorizon = !AttributeUtils.getAttributeValueAsBoolean(this.detectedSpec.getAttributeSet(), "caseSlashHorizontalLine" + j);
                        patternBuf.append(createSlashArea(
                                freeSlashX.doubleValue(),
                                freeSlashY.doubleValue(),
                                freeSlashWidth.doubleValue(),
                                freeSlashHeight.doubleValue(),
                                isHorizon, this.freeSlashAreaStep));
                    }
                }

                BigDecimal bx = caseCenterX.subtract(withCaseSpine.divide(two, 2)).subtract(kCodeLm2d);
                BigDecimal by = caseLeftY.add(new BigDecimal(getM2d(5)));
                if (!AttributeUtils.getAttributeValueAsBoolean(
                        this.detectedSpec.getParentVariation().getAttributeSet(),
                        "unusedDefaultBarcodeSettings")) {
                    bbuf.setLength(0);
                    bbuf.append( "\r.5 g " ).append( format1f.format(bx) )
                        .append(" ").append(   format1f.format(by) ).append(" 63.75 8.50 re f ");
                    bbuf.append( format1f.format(bx.add(kBarcodeLm2d.multiply(new BigDecimal(0.75)))) )
                        .append(" ").append( format1f.format(by) )
                        .append(" 17.25 17.25 re f 0 g" );
                } else {
                    bbuf.append("\r.5 g ");
                    for (int j = 1; j <= 4; j++) {
                        if (AttributeUtils.getAttributeValueAsBoolean(
                            this.detectedSpec.getParentVariation().getAttributeSet(), "caseBarcodeDisplay" + j)) {
                            String freeBarcodeX = format2f.format(Spec.getXSize(
                                this.detectedSpec,
                                true,
                                "caseBarcodePositionX" + j));
                            String freeBarcodeY = format2f.format(Spec.getXSize(
                                this.detectedSpec,
                                true,
                                "caseBarcodePositionY" + j));
                            String freeBarcodeWidth = format2f.format(Spec.getXSize(
                                this.detectedSpec,
                                true,
                                "caseBarcodeWidth" + j));
                            String freeBarcodeHeight = format2f.format(Spec.getXSize(
                                this.detectedSpec,
                                true,
                                "caseBarcodeHeight" + j));
                            bbuf.append(getFreeBarcodeImageSetting(freeBarcodeX, freeBarcodeY, freeBarcodeWidth, freeBarcodeHeight));
                        }
                    }
                    bbuf.append("0 g");
                }
                bbuf.append("\r");

                bufStream.setLength(0);
                sbuf.setLength(0);
                sbuf.append("q ").append(format2f.format(withCaseW)).append(" 0 0 ").append(format2f.format(withCaseH));
                sbuf.append(" 0 0 cm /Im").append(String.valueOf(i++)).append(" Do Q");

                sbuf.append(lbuf.toString()).append(bbuf.toString()).append(patternBuf.toString());

                bufStream.append("<< /Length ").append(String.valueOf(sbuf.length())).append(" >>");
                objectStream(bufStream,
                    sbuf.toString().getBytes(), sbuf.length());

                lbuf.setLength(0);
                sbuf.setLength(0);
                bbuf.setLength(0);
                bufStream.setLength(0);
            }
            // Body pages, skipped in cover-only mode. BodyDrawHalf gives the single-page width,
            // BodyDraw the spread; the margins come from bodyMarginX and bodyMarginY in
            // millimetres.
            if (!this.bCoverOnly) {
                BigDecimal withSpine   = Spec.getXSize(this.detectedSpec, PageSize.BodyDrawHalf),
                           withWraping = Spec.getYSize(this.detectedSpec, PageSize.BodyDrawHalf),
                           withW   = Spec.getXSize(this.detectedSpec, PageSize.BodyDraw),
                           withH   = Spec.getYSize(this.detectedSpec, PageSize.BodyDraw),
                           leftX   = kBodyMarginXM2d,
                           leftY   = kBodyMarginYM2d,
                           centerX = withW.divide(two, 2);

                BigDecimal markLeftX = withW.multiply(zeroPointFive)
                        .subtract(withW.subtract(leftX.multiply(two)).multiply(zeroPointTwoFive));
                BigDecimal markRightX = withW.multiply(zeroPointFive)
                        .add(withW.subtract(leftX.multiply(two)).multiply(zeroPointTwoFive));
                BigDecimal markY = withH.multiply(zeroPointFive);
                BigDecimal markSize = withW.subtract(leftX.multiply(two)).multiply(zeroPointFive);
                if ( markSize.compareTo(withH.subtract(leftY.multiply(two))) > 0) {
                    markSize = withH.subtract(leftY.multiply(two));
                }

                String midLeftXStr    = format2f.format(leftX);
                String midLeftYStr    = format2f.format(leftY);
                String midLeftWStr    = format2f.format(withW.subtract(leftX.multiply(two)));
                String midLeftHStr    = format2f.format(withH.subtract(leftY.multiply(two)));

                // Start page: inner frame plus a centre line, unless pageAutoCenterGuideLineOff or
                // startPageAutoCenterGuideLineOff is set.
                lbuf.setLength(0);
                lbuf.append( "0 w 0 0 1 RG ");
                lbuf.append(getGuideSquareSetting(midLeftXStr, midLeftYStr, midLeftWStr, midLeftHStr));
                if (!AttributeUtils.getAttributeValueAsBoolean(
                    this.detectedSpec.getParentVariation().getAttributeSet(), "pageAutoCenterGuideLineOff", false) &&
                    !AttributeUtils.getAttributeValueAsBoolean(
                    this.detectedSpec.getParentVariation().getAttributeSet(), "startPageAutoCenterGuideLineOff")) {
                    lbuf.append(getGuideLineSetting(
                        format2f.format(centerX),
                        format2f.format(leftY),
                        format2f.format(centerX),
                        format2f.format(withH.subtract(leftY))));
                }

                for (int j = 1; j <= 4; j++) {
                    if (AttributeUtils.getAttributeValueAsBoolean(
                        this.detectedSpec.getParentVariation().getAttributeSet(), "pageGuideLineDisplay" + j)) {
                        String freeLineX = format2f.format(Spec.getXSize(
                            this.detectedSpec,
                            true,
                            "pageGuideLinePositionStartX" + j));
                        String freeLineY = format2f.format(Spec.getXSize(
                            this.detectedSpec,
                            true,
                            "pageGuideLinePositionStartY" + j));
                        String freeLineX2 = format2f.format(Spec.getXSize(
                            this.detectedSpec,
                            true,
                            "pageGuideLinePositionEndX" + j));
                        String freeLineY2 = format2f.format(Spec.getXSize(
                            this.detectedSpec,
                            true,
                            "pageGuideLinePositionEndY" + j));
                        lbuf.append(getGuideLineSetting(freeLineX, freeLineY, freeLineX2, freeLineY2));
                    }
                }

                if (this.roundedCorners) {
                    lbuf.append("\rq 0 w 0 0 1 RG ");
                    lbuf.append(getRoundedCornersSetting(this.cornerTypeRightTop,
                            leftX.add(withW.subtract(leftX.multiply(two))),
                            leftY.add(withH.subtract(leftY.multiply(two))),
                            this.roundedCornersRadius));
                    lbuf.append("S Q ");
                    lbuf.append("\rq 0 w 0 0 1 RG ");
                    lbuf.append(getRoundedCornersSetting(this.cornerTypeRightBottom,
                            leftX.add(withW.subtract(leftX.multiply(two))),
                            leftY,
                            this.roundedCornersRadius));
                    lbuf.append("S Q ");
                    lbuf.append("\rq 0 w 0 0 1 RG ");
                    lbuf.append(getRoundedCornersSetting(this.cornerTypeLeftTop,
                            leftX,
                            leftY.add(withH.subtract(leftY.multiply(two))),
                            this.roundedCornersRadius));
                    lbuf.append("S Q ");
                    lbuf.append("\rq 0 w 0 0 1 RG ");
                    lbuf.append(getRoundedCornersSetting(this.cornerTypeLeftBottom,
                            leftX,
                            leftY,
                            this.roundedCornersRadius));
                    lbuf.append("S Q ");
                }

                // The start page carries one mark, at the right-hand position only.
                if ( proof != 0 ) {
                    abuf.append("\rBT /F0 ");
                    abuf.append( format1f.format(markSize.multiply(zeroPointEight)) );
                    abuf.append(" Tf 1 Tr ")
                        .append(format1f.format(markRightX.subtract(markSize.multiply(zeroPointThreeThree))))
                        .append(" ");
                    abuf.append( format1f.format(markY.subtract(markSize.multiply(zeroPointTwoFive))) ).append(" Td (@) Tj 0 Tr ET");
                } else {
                    abuf.setLength(0);
                }

                // Without mountType or page1Start, the start page is a single page. The image is
                // squeezed to half width and shifted right by W minus that width, so it fills the
                // right half. Otherwise it spans the full width from x 0.
                if (!AttributeUtils.getAttributeValueAsBoolean(
                        this.detectedSpec.getParentVariation().getParentProduct().
                        getAttributeSet(), "mountType") && !this.page1Start) {
                    sbuf.setLength(0);
                    sbuf.append("q ").append( format2f.format(withSpine) ).append(" 0 0 ")
                        .append( format2f.format(withH) );
                    sbuf.append(" ").append(  format2f.format(withW.subtract(withSpine)) );
                } else {
                    sbuf.setLength(0);
                    sbuf.append("q ").append( format2f.format(withW) ).append(" 0 0 ")
                        .append( format2f.format(withH) );
                    sbuf.append(" 0");
                }

                StringBuffer patternBuf = new StringBuffer();

                if (AttributeUtils.getAttributeValueAsBoolean(
                    this.detectedSpec.getParentVariation().getAttributeSet(), "startPageSlashDisplay")) {
                    BigDecimal freeSlashX     = Spec.getXSize(this.detectedSpec, true, "startPageSlashPositionX"),
                               freeSlashY     = Spec.getXSize(this.detectedSpec, true, "startPageSlashPositionY"),
                               freeSlashWidth = Spec.getXSize(this.detectedSpec, true, "startPageSlashWidth"),
                               freeSlashHeight = Spec.getXSize(this.detectedSpec, true, "startPageSlashHeight");
                    boolean isHorizon = !AttributeUtils.getAttributeValueAsBoolean(
                        this.detectedSpec.getParentVariation().getAttributeSet(), "startPageSlashHorizontalLine");
                    patternBuf.append(createSlashArea(
                            freeSlashX.doubleValue(),
                            freeSlashY.doubleValue(),
                            freeSlashWidth.doubleValue(),
                            freeSlashHeight.doubleValue(),
                            isHorizon, this.startPageSlashGuideAreaStep));
                }

                // Completes the matrix with a y translation of 0 and paints the image.
                sbuf.append(" 0 cm /Im").append(String.valueOf(i++)).append(" Do Q\r");

                sbuf.append(lbuf.toString());
                sbuf.append(abuf.toString());

                sbuf.append(patternBuf.toString());

                bufStream.setLength(0);
                bufStream.append("<< /Length ").append(String.valueOf(sbuf.length())).append(" >>");
                objectStream(bufStream,
                    sbuf.toString().getBytes(), sbuf.length());
                // Middle and last pages are written only when the product lacks mountType, and
                // only for even proof values.
                if (!AttributeUtils.getAttributeValueAsBoolean(
                    this.detectedSpec.getParentVariation().getParentProduct().
                    getAttributeSet(), "mountType")) {
                    // lbuf still holds the start page's guides. When only the start page had its
                    // centre line turned off, the line is added here so middle pages get one.
                    if (!AttributeUtils.getAttributeValueAsBoolean(
                        this.detectedSpec.getParentVariation().getAttributeSet(), "pageAutoCenterGuideLineOff", false) &&
                        AttributeUtils.getAttributeValueAsBoolean(
                        this.detectedSpec.getParentVariation().getAttributeSet(), "startPageAutoCenterGuideLineOff")) {
                        lbuf.append(getGuideLineSetting(
                            format2f.format(centerX),
                            format2f.format(leftY),
                            format2f.format(centerX),
                            format2f.format(withH.subtract(leftY))));
                    }

                    if ( (proof & 1) == 0 ) {
                        abuf.setLength(0);

                        if (proof != 0) {
                            abuf.append("\rBT /F0 ");
                            abuf.append(format1f.format(markSize.multiply(zeroPointEight)));
                            abuf.append(" Tf 1 Tr ").append(format1f.format(markLeftX.subtract(markSize.multiply(zeroPointThreeThree)))).append(" ");
                            abuf.append(format1f.format(markY.subtract(markSize.multiply(zeroPointTwoFive)))).append(" Td (@) Tj ");
                            abuf.append(format1f.format(markLeftX.negate().add(markRightX))).append(" 0 Td (@) Tj 0 Tr ET");
                        }

                        // Middle spreads use image numbers up to page, or page + 1 with a case.
                        // Each gets the full-width image, lbuf and two marks.
                        int loop = this.bookcase ? page + 1 : page;
                        for ( ;i <= loop;  i++ ) {
                            bufStream.setLength(0);
                            sbuf.setLength(0);
                            sbuf.append("q ").append(format2f.format(withW)).append(" 0 0 ").append(format2f.format(withH));
                            sbuf.append(" 0 0 cm /Im").append(String.valueOf(i)).append(" Do Q\r");

                            sbuf.append(lbuf.toString());
                            sbuf.append(abuf.toString());
                            bufStream.append("<< /Length ").append(String.valueOf(sbuf.length())).append(" >>");
                            objectStream(bufStream,
                                sbuf.toString().getBytes(), sbuf.length());
                        }
                        // The last page's mark goes at the left-hand position only.
                        abuf.setLength(0);
                        if (proof != 0) {
                            abuf.append("\rBT /F0 ").append(format1f.format(markSize.multiply(zeroPointEight))).append(" Tf 1 Tr ");
                            abuf.append(format1f.format(markLeftX.subtract(markSize.multiply(zeroPointThreeThree)))).append(" ");
                            abuf.append(format1f.format(markY.subtract(markSize.multiply(zeroPointTwoFive)))).append(" Td (@) Tj 0 Tr ET");
                        }

                        // lastPageAutoCenterGuideLineOff rebuilds lbuf as just the inner frame,
                        // dropping the centre line and the free lines.
                        if (!AttributeUtils.getAttributeValueAsBoolean(
                            this.detectedSpec.getParentVariation().getAttributeSet(), "pageAutoCenterGuideLineOff", false) &&
                            AttributeUtils.getAttributeValueAsBoolean(
                            this.detectedSpec.getParentVariation().getAttributeSet(), "lastPageAutoCenterGuideLineOff")) {
                            lbuf.setLength(0);
                            lbuf.append( "0 w 0 0 1 RG ");
                            midLeftXStr    = format2f.format(leftX);
                            midLeftYStr    = format2f.format(leftY);
                            midLeftWStr    = format2f.format(withW.subtract(leftX.multiply(two)));
                            midLeftHStr    = format2f.format(withH.subtract(leftY.multiply(two)));
                            lbuf.append(getGuideSquareSetting(midLeftXStr, midLeftYStr, midLeftWStr, midLeftHStr));
                        }
                        if (!AttributeUtils.getAttributeValueAsBoolean(
                            this.detectedSpec.getParentVariation().getAttributeSet(),
                            "unusedDefaultBarcodeSettings")) {
                            // Default last-page barcode: an 85 x 11.33 bar at the page centre
                            // minus 175.75 pt, 28.35 pt above the margin, and a 23 pt square 96.38
                            // pt further right.
                            BigDecimal bx = withW.divide(two, 2).subtract(kCodeLm2d);
                            BigDecimal by = leftY.add(kCodeTm2d);

                            bufStream.setLength(0);
                            sbuf.setLength(0);
                            // The last page image goes at x 0 with half width unless page1Start,
                            // so it fills the left half.
                            if (this.page1Start) {
                                sbuf.append("q ").append( format2f.format(withW) ).append(" 0 0 ")
                                    .append( format2f.format(withH) );
                            } else {
                                sbuf.append("q ").append( format2f.format(withSpine) ).append(" 0 0 ")
                                    .append( format2f.format(withH) );
                            }
                            sbuf.append(" 0 0 cm /Im").append(String.valueOf(i)).append(" Do Q\r");
                            sbuf.append(lbuf.toString());
                            sbuf.append("\r.5 g ").append( format1f.format(bx) );
                            sbuf.append(" ").append(   format1f.format(by) );
                            sbuf.append(" ").append( "85 11.33 re f ");
                            sbuf.append( format1f.format(bx.add(kBarcodeLm2d)) )
                                .append(" ").append( format1f.format(by) );
                            sbuf.append(" 23 23 re f 0 g\r").append(abuf.toString());
                            patternBuf = new StringBuffer();
                            if (AttributeUtils.getAttributeValueAsBoolean(
                                this.detectedSpec.getParentVariation().getAttributeSet(), "lastPageSlashDisplay")) {
                                BigDecimal freeSlashX     = Spec.getXSize(this.detectedSpec, true, "lastPageSlashPositionX"),
                                           freeSlashY     = Spec.getXSize(this.detectedSpec, true, "lastPageSlashPositionY"),
                                           freeSlashWidth = Spec.getXSize(this.detectedSpec, true, "lastPageSlashWidth"),
                                           freeSlashHeight = Spec.getXSize(this.detectedSpec, true, "lastPageSlashHeight");
                                boolean isHorizon = !AttributeUtils.getAttributeValueAsBoolean(
                                    this.detectedSpec.getParentVariation().getAttributeSet(), "lastPageSlashHorizontalLine");
                                patternBuf.append(createSlashArea(
                                        freeSlashX.doubleValue(),
                                        freeSlashY.doubleValue(),
                                        freeSlashWidth.doubleValue(),
                                        freeSlashHeight.doubleValue(),
                                        isHorizon, this.lastPageSlashGuideAreaStep));
                            }
                            sbuf.append(patternBuf.toString());
                            bufStream.append("<< /Length ").append(String.valueOf(sbuf.length())).append(" >>");
                            objectStream(bufStream, sbuf.toString().getBytes(), sbuf.length());
                        } else {
                            // Free barcode variant: up to four areas from lastPageBarcodeDisplay1
                            // to 4, written after the guides and hatching.
                            StringBuffer lastPageBarcodeBuf = new StringBuffer();
                            lastPageBarcodeBuf.append( "\r.5 g " );
                            for (int j = 1; j <= 4; j++) {
                                if (AttributeUtils.getAttributeValueAsBoolean(
                                    this.detectedSpec.getParentVariation().getAttributeSet(),
                                    "lastPageBarcodeDisplay" + j)) {
                                    String freeBarcodeX = format2f.format(Spec.getXSize(
                                        this.detectedSpec,
                                        true,
                                        "lastPageBarcodePositionX" + j));
                                    String freeBarcodeY = format2f.format(Spec.getXSize(
                                        this.detectedSpec,
                                        true,
                                        "lastPageBarcodePositionY" + j));
                                    String freeBarcodeWidth = format2f.format(Spec.getXSize(
                                        this.detectedSpec,
                                        true,
                                        "lastPageBarcodeWidth" + j));
                                    String freeBarcodeHeight = format2f.format(Spec.getXSize(
                                        this.detectedSpec,
                                        true,
                                        "lastPageBarcodeHeight" + j));
                                    lastPageBarcodeBuf.append(getFreeBarcodeImageSetting(freeBarcodeX, freeBarcodeY, freeBarcodeWidth, freeBarcodeHeight));
                                }
                            }
                            bbuf.append("0 g");
                            bufStream.setLength(0);
                            sbuf.setLength(0);

                            if (this.page1Start) {
                                sbuf.append("q ").append( format2f.format(withW) ).append(" 0 0 ")
                                    .append( format2f.format(withH) );
                            } else {
                                sbuf.append("q ").append( format2f.format(withSpine) ).append(" 0 0 ")
                                    .append( format2f.format(withH) );
                            }

                            patternBuf = new StringBuffer();
                            if (AttributeUtils.getAttributeValueAsBoolean(
                                this.detectedSpec.getParentVariation().getAttributeSet(), "lastPageSlashDisplay")) {
                                BigDecimal freeSlashX     = Spec.getXSize(this.detectedSpec, true, "lastPageSlashPositionX"),
                                           freeSlashY     = Spec.getXSize(this.detectedSpec, true, "lastPageSlashPositionY"),
                                           freeSlashWidth = Spec.getXSize(this.detectedSpec, true, "lastPageSlashWidth"),
                                           freeSlashHeight = Spec.getXSize(this.detectedSpec, true, "lastPageSlashHeight");
                                boolean isHorizon = !AttributeUtils.getAttributeValueAsBoolean(
                                    this.detectedSpec.getParentVariation().getAttributeSet(), "lastPageSlashHorizontalLine");
                                patternBuf.append(createSlashArea(
                                        freeSlashX.doubleValue(),
                                        freeSlashY.doubleValue(),
                                        freeSlashWidth.doubleValue(),
                                        freeSlashHeight.doubleValue(),
                                        isHorizon, this.lastPageSlashGuideAreaStep));
                            }
                            sbuf.append(" 0 0 cm /Im").append(String.valueOf(i)).append(" Do Q\r");
                            sbuf.append(lbuf.toString());
                            sbuf.append(patternBuf.toString());
                            sbuf.append(lastPageBarcodeBuf);
                            bufStream.append("<< /Length ").append(String.valueOf(sbuf.length())).append(" >>");
                            objectStream(bufStream, sbuf.toString().getBytes(), sbuf.length());
                        }
                    }
                }
            }
        }
    }

    /**
     * Filled rectangle "x y w h re f" in the current fill colour, which callers set to 50% gray
     * with ".5 g".
     */
    private String getFreeBarcodeImageSetting(
            String x, String y, String width, String height) {
        StringBuffer barcodeBuf = new StringBuffer();
        barcodeBuf.append(x).append(" ").append(y).append(" ").append(width).append(" ").append(height).append(" re f ");
        return barcodeBuf.toString();
    }

    /**
     * Stroked rectangle outline "re S" in the current stroke colour, which callers set to blue
     * with "0 0 1 RG" at zero (thinnest) width.
     */
    private String getGuideSquareSetting(
            String x, String y, String width, String height) {
        StringBuffer buf = new StringBuffer();
        buf.append(x).append(" ").append(y).append(" ").append(width).append(" ").append(height).append(" re S ");
        return buf.toString();
    }

    /**
     * One stroked segment from start to end, in the current stroke colour.
     */
    private String getGuideLineSetting(
            String startX, String startY, String endX, String endY) {
        StringBuffer buf = new StringBuffer();
        buf.append(startX).append(" ").append(startY)
            .append(" m ").append(endX).append(" ").append(endY)
            .append(" l S ");
        return buf.toString();
    }

    /**
     * Draws one quarter-circle corner. It first translates the origin to the corner point moved
     * inward by the radius, then draws a cubic Bézier whose control points sit radius × 0.5522847
     * from the ends, the usual circle approximation. Example, right-top corner with 10 mm:
     * translate to (x - 28.35, y - 28.35), move to (0, 28.35), curve via (15.66, 28.35) and
     * (28.35, 15.66) to (28.35, 0). Callers wrap it in q/Q and stroke it.
     */
    private String getRoundedCornersSetting(int cornerType, BigDecimal x, BigDecimal y, double radius) {
        StringBuffer buf = new StringBuffer();
        double coefficient = 0.5522847;

        DecimalFormat format2f = new DecimalFormat();
        format2f.setDecimalFormatSymbols(this.decimalFormatSymbols);
        format2f.applyPattern("#########0.00");

        switch (cornerType) {
        case cornerTypeRightTop:
            buf.append("\r1 0 0 1 ")
               .append(format2f.format(x.subtract(new BigDecimal(getM2d(radius)))))
               .append(" ")
               .append(format2f.format(y.subtract(new BigDecimal(getM2d(radius)))))
               .append(" cm ");
            buf.append("\r0 ").append(format2f.format(getM2d(radius))).append(" m ");
            buf.append("\r").append(format2f.format(getM2d(radius * coefficient)))
               .append(" ").append(format2f.format(getM2d(radius)))
               .append(" ").append(format2f.format(getM2d(radius)))
               .append(" ").append(format2f.format(getM2d(radius * coefficient)))
               .append(" ").append(format2f.format(getM2d(radius)))
               .append(" 0 c ");
            break;
        case cornerTypeRightBottom:
            buf.append("\r1 0 0 1 ")
               .append(format2f.format(x.subtract(new BigDecimal(getM2d(radius)))))
               .append(" ")
               .append(format2f.format(y.add(new BigDecimal(getM2d(radius)))))
               .append(" cm ");
            buf.append("\r").append(format2f.format(getM2d(radius))).append(" 0 m ");
            buf.append("\r").append(format2f.format(getM2d(radius))).append(" ")
               .append(format2f.format(getM2d(radius * coefficient * -1.0)))
               .append(" ").append(format2f.format(getM2d(radius * coefficient)))
               .append(" ").append(format2f.format(getM2d(radius * -1.0)))
               .append(" 0 ").append(format2f.format(getM2d(radius * -1.0)))
               .append(" c ");
            break;
        case cornerTypeLeftTop:
            buf.append("\r1 0 0 1 ")
               .append(format2f.format(x.add(new BigDecimal(getM2d(radius)))))
               .append(" ")
               .append(format2f.format(y.subtract(new BigDecimal(getM2d(radius)))))
               .append(" cm ");
            buf.append("\r").append(format2f.format(getM2d(radius * -1.0))).append(" 0 m ");
            buf.append("\r").append(format2f.format(getM2d(radius * -1.0))).append(" ")
               .append(format2f.format(getM2d(radius * coefficient)))
               .append(" ").append(format2f.format(getM2d(radius * coefficient * -1.0)))
               .append(" ").append(format2f.format(getM2d(radius)))
               .append(" 0 ").append(format2f.format(getM2d(radius)))
               .append(" c ");
            break;
        case cornerTypeLeftBottom:
            buf.append("\r1 0 0 1 ")
               .append(format2f.format(x.add(new BigDecimal(getM2d(radius)))))
               .append(" ")
               .append(format2f.format(y.add(new BigDecimal(getM2d(radius)))))
               .append(" cm ");
            buf.append("\r0 ").append(format2f.format(getM2d(radius * -1.0))).append(" m ");
            buf.append("\r").append(format2f.format(getM2d(radius * coefficient * -1.0)))
               .append(" ").append(format2f.format(getM2d(radius * -1.0)))
               .append(" ").append(format2f.format(getM2d(radius * -1.0)))
               .append(" ").append(format2f.format(getM2d(radius * coefficient * -1.0)))
               .append(" ").append(format2f.format(getM2d(radius * -1.0)))
               .append(" 0 c ");
            break;
        default:
            break;
        }
        return buf.toString();
    }

    /**
     * Writes one image XObject with the JPEG file copied unchanged under DCTDecode. Width and
     * height come from fileInfo; the colour space is DeviceGray for a one-channel profile and
     * DeviceRGB otherwise; /Length and the added total are the file size. It returns true or
     * throws.
     */
    private boolean addJpeg(CheckFileInfo fileInfo) throws IOException {

        objectBegin();

        File file = fileInfo.getFile();
        int length = (int)file.length();

        ICCProfile iccProfile = new ICCProfile();
        iccProfile.parse(this.profile);

        String color = "";
        if (iccProfile.getColors() == 1) {
            color = "Gray";
        } else {
            color = "RGB";
        }

       objectOut("<<\r" +
                  "/Type /XObject\r/Subtype /Image" +
                  "\r/Width " + String.valueOf(fileInfo.getSizeX()) +
                  " /Height " + String.valueOf(fileInfo.getSizeY()) +
                  "\r" +
                  "/BitsPerComponent 8\r" +
                  "/ColorSpace /Device" + color + "\r" +
                  "/Filter /DCTDecode\r" +
                  "/Length " + String.valueOf(length) +
                  "\r>>\r" +
                  "stream\r\n");

        BufferedInputStream inStream = null;
        try {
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

        return true;
    }

    /**
     * Starts object objCount: records its byte position for the xref and writes "N 0 obj". It must
     * be paired with objectEnd.
     */
    protected void objectBegin()
        throws IOException {
        this.offset[this.objCount] = this.total;
        String buf = this.objCount + " 0 obj\r";
        objectOut(buf);
    }

    /**
     * Ends the current object and advances objCount, which is what gives the next object its
     * number.
     */
    protected void objectEnd()
        throws IOException {
        objectOut("\rendobj\r");
        this.objCount++;
    }

    /**
     * total grows by the character count, which equals the bytes written only while every
     * character encodes to a single byte in pdfCharsetName. The xref offsets depend on this.
     */
    protected void objectOut(String outputStr) throws IOException {
        byte[] writeByte = outputStr.getBytes(pdfCharsetName);
        this.outStream.write(writeByte);
        this.total += outputStr.length();
    }

    /**
     * Writes a PDF text string as UTF-16BE with a leading FE FF marker, escaping per byte. count
     * starts at 2 for the marker and adds the escaped length of each character.
     */
    private void objectUOut(String outputStr)
        throws IOException {
        StringBuffer buf = new StringBuffer();

        this.outStream.write((byte)0xfe);
        this.outStream.write((byte)0xff);

        int count = 2;

        for (int i = 0; i < outputStr.length(); i++) {
            // UTF-16BE: the high byte, then the low byte, each escaped
            for (int shift = 8; shift >= 0; shift -= 8) {
                char b = (char) ((outputStr.charAt(i) >> shift) & 0xff);
                // Backslash and parentheses fall through to default, so the byte is written after
                // a backslash; line and tab controls become two-character escapes. Example: '(' as
                // U+0028 gives bytes 0x00, then '\' and '('.
                switch (b) {
                case '\\':
                case '(':
                case ')':
                    buf.append('\\');
                default:
                    buf.append(b);
                    break;
                case '\n':
                    buf.append('\\');
                    buf.append('n');
                    break;
                case '\r':
                    buf.append('\\');
                    buf.append('r');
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
                }
            }

            // ISO-8859-1 maps each char from 0 to 255 to one byte, so the escaped high and low
            // bytes reach the file unchanged and count matches the bytes written.
            byte[] writeByte = buf.toString().getBytes("ISO-8859-1");
            this.outStream.write(writeByte);
            count += buf.toString().length();
            buf.setLength(0);
        }
        this.total += count;
    }

    /**
     * Builds a hatched area: the frame rectangle plus parallel strokes step apart. With the first
     * flag true, each line runs from (x + k·step, y) down-left to (x + (k-1)·step, y + height),
     * moving right until the start passes x + width. Otherwise each runs from (x, y + k·step) to
     * (x + width, y + (k+1)·step), moving up until the next end would pass y + height.
     */
    private String createSlashArea(double x, double y, double width, double height, boolean verticalLineFlg, double step) {
        double posX = 0, posY = 0,
               linePosStartX = 0, linePosStartY = 0,
               linePosEndX   = 0, linePosEndY = 0,
               stepX = 0, stepY = 0;

        if (verticalLineFlg) {
            stepX=step;
            stepY=0;
            posX = x;
            posY = y;
            linePosStartX = posX + stepX;
            linePosStartY = posY + stepY;
            linePosEndX  = posX;
            linePosEndY  = posY + height;
        } else {
            stepX=0;
            stepY=step;
            posX = x;
            posY = y;
            linePosStartX = posX;
            linePosStartY = posY;
            linePosEndX  = posX + stepX + width;
            linePosEndY  = posY + stepY;
        }

        DecimalFormat decimalFormat2f = new DecimalFormat();
        decimalFormat2f.setDecimalFormatSymbols(this.decimalFormatSymbols);
        decimalFormat2f.applyPattern("#########0.00");

        StringBuffer pattern_buf_stroke = new StringBuffer();

        // Always draws at least one line. Example in X mode with x 0, width 30, step 12: lines
        // start at 12 and 24, then 36 exceeds 30 and the loop stops.
        do {
            pattern_buf_stroke.append(decimalFormat2f.format(linePosStartX)).append(" ")
                              .append(decimalFormat2f.format(linePosStartY)).append(" m ");
            pattern_buf_stroke.append(decimalFormat2f.format(linePosEndX)).append(" ")
                              .append(decimalFormat2f.format(linePosEndY)).append(" l S ");

            linePosStartX += stepX;
            linePosStartY += stepY;
            linePosEndX   += stepX;
            linePosEndY   += stepY;

            if (verticalLineFlg) {
                if (linePosStartX > posX + width) {
                    break;
                }
            } else {
                if (linePosStartY + stepY > posY + height) {
                    break;
                }
            }

        } while (true);

        // The frame rectangle is added to the path before the first line, so the first "S" strokes
        // it together with that line. "0 G" resets the stroke colour to black.
        StringBuffer buf = new StringBuffer();
        buf.append("0 w 0 0 1 RG ").append(decimalFormat2f.format(x)).append(" ").append(decimalFormat2f.format(y)).append(" ");
        buf.append(decimalFormat2f.format(width)).append(" ").append(decimalFormat2f.format(height));
        buf.append(" re ").append(pattern_buf_stroke.toString()).append("0 G\r");

        return buf.toString();
    }

    /**
     * Maps proof to the body image slot count: 1 gives 1, 2 gives n, 3 gives 2, anything else n +
     * 1. Example with n 6: 1, 6, 2 or 7. A configPage of 0 overrides this with 1 and sets
     * cover-only mode.
     */
    private int SettingPage(int n, int configPage) {
        int page = n;

        switch (this.proof) {
        case 1:
            page = 1;
            break;
        case 2:
            page = n;
            break;
        case 3:
            page = 2;
            break;
        default:
            page = n + 1;
            break;
        }

        if (configPage == 0) {
            page = 1;
            this.bCoverOnly = true;
        } else {
            this.bCoverOnly = false;
        }

        return page;
    }

    /**
     * Millimetres to points (72 per 25.4 mm). The int version multiplies in int first, then
     * divides as double: 62 gives 4464 / 25.4 = 175.75.
     */
    protected double getM2d(int x) {
        return x * 72 / 25.4;
    }

    /**
     * Same conversion for fractional millimetres: 3.0 gives 8.50 and 5.522847 gives 15.66.
     */
    protected double getM2d(double x) {
        return x * 72 / 25.4;
    }

    public abstract String getPdfFileName(String id);

    /**
     * True only when the product has both the mountType and noCover attributes set; such specs get
     * no cover page and a single image slot.
     */
    private boolean isOndepanel() {
        if (AttributeUtils.getAttributeValueAsBoolean(
            this.detectedSpec.getParentVariation().getParentProduct().
            getAttributeSet(), "mountType") &&
            AttributeUtils.getAttributeValueAsBoolean(
            this.detectedSpec.getParentVariation().getParentProduct().
            getAttributeSet(), "noCover")) {
            return true;
        }
        return false;
    }

    /**
     * Delegates to the spec. A true result lowers the page number, drops the cover page and makes
     * XObject names start at /Im1.
     */
    private boolean isConte() {
        if (this.detectedSpec.isConte()) {
            return true;
        }
        return false;
    }
}
