/*
 * Decides which configured product specs fit the submitted image files, checking physical size,
 * resolution, page count and file names against the product configuration for the user's locale.
 * check() runs the steps in a fixed order: the case check on the first additional file, the
 * content check, per-file checks of extra back-cover, front-cover and vellum pages, and then three
 * file-name checks. Each step reads the spec selection that the earlier step left in the parent
 * DataChecker and replaces it with a narrower one. The chain stops at the first step whose result
 * is false.
 */
package jp.co.zenrefen.filechecker.datacheck.checker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.config.ApplicationConfig;
import jp.co.zenrefen.filechecker.config.element.product.BackCoverPage;
import jp.co.zenrefen.filechecker.config.element.product.FrontCoverPage;
import jp.co.zenrefen.filechecker.config.element.product.Language;
import jp.co.zenrefen.filechecker.config.element.product.Product;
import jp.co.zenrefen.filechecker.config.element.product.Spec;
import jp.co.zenrefen.filechecker.config.element.product.Variation;
import jp.co.zenrefen.filechecker.config.element.product.VellumPage;
import jp.co.zenrefen.filechecker.constants.ApplicationConstants;
import jp.co.zenrefen.filechecker.constants.DataCheckResult;
import jp.co.zenrefen.filechecker.constants.ProductConstants;
import jp.co.zenrefen.filechecker.datacheck.CheckFileInfo;
import jp.co.zenrefen.filechecker.datacheck.CheckResult;
import jp.co.zenrefen.filechecker.datacheck.Checker;
import jp.co.zenrefen.filechecker.datacheck.DataChecker;
import jp.co.zenrefen.filechecker.util.AttributeUtils;

/**
 * ProductTypeChecker.
 * 
 * 商品種別のチェッカ.
 * 
 */
public class ProductTypeChecker implements Checker {

    /**
     * ポイントとミリ変換比.
     */
    private static final BigDecimal SIZE_CONVERT_RATIO = new BigDecimal(25.4).divide(new BigDecimal(72.0), ApplicationConstants.DIVIDE_SCALE, BigDecimal.ROUND_CEILING);

    /**
     * DataChecker.
     */
    private DataChecker parentDataChecker;

    /**
     * 裏表紙ページチェック用ファイル(配列).
     */
    private CheckFileInfo[] checkAdditionalBackCoverFileInfoList;

    /**
     * 表紙ページチェック用ファイル(配列).
     */
    private CheckFileInfo[] checkAdditionalFrontCoverFileInfoList;

    /**
     * 前見返し・後見返しページチェック用ファイル(配列).
     */
    private CheckFileInfo[] checkAdditionalVellumFileInfoList;

    /**
     * コンストラクタ.
     * 
     * @param parent DataChecker
     */
    public ProductTypeChecker(DataChecker parent) {
        // The parent is the shared state for every check: it supplies the file lists and page
        // count, and it receives the case spec and product spec selections that later steps read
        // back.
        this.parentDataChecker = parent;
        // initialize() is empty here and is called from the constructor after the parent is
        // stored, so an override runs before any subclass constructor body.
        this.initialize();
    }

    /**
     * 初期化処理.
     * 
     */
    protected void initialize() {
        // Do nothing.
    }

    /* (非 Javadoc)
     * @see jp.co.zenrefen.filechecker.datacheck.Checker#check()
     */
    public CheckResult check() {
        // The result starts as false with Uncheck, so an exception caught below still returns a
        // failed, unchecked result.
        CheckResult result = new CheckResult();
        result.setResult(false);
        result.setResultDetail(DataCheckResult.Uncheck);
        try {
            // チェック用ファイルの取得
            checkAdditionalBackCoverFileInfoList = parentDataChecker.getAdditionalBackCoverFileInfoList();
            // These three arrays are stored in fields because the file-name checks at the end read
            // them instead of taking parameters, so those methods depend on check() having filled
            // the fields first.
            checkAdditionalFrontCoverFileInfoList = parentDataChecker.getAdditionalFrontCoverFileInfoList();
            checkAdditionalVellumFileInfoList = parentDataChecker.getAdditionalVellumFileInfoList();
            CheckFileInfo[] checkFileInfoList;
            CheckFileInfo checkFileInfo;
            CheckResult productCheckResult;

            // 追加ページのケースチェック
            checkFileInfoList = parentDataChecker.getAdditionalFileInfoList();
            // Only the first additional file is used to pick the case spec. When there are no
            // additional files this step is skipped and the case selection in the parent is not
            // reset here, so checkProduct reads whatever selection the parent already holds.
            if (checkFileInfoList.length > 0) {
                checkFileInfo = checkFileInfoList[0];
                // A failed case check returns at once, so checkProduct never sees a stale or empty
                // case selection from a failed match.
                CheckResult productCaseCheckResult = checkProductCase(checkFileInfo, parentDataChecker.getContentFileInfoList(), parentDataChecker
                        .getContentPageCount());
                if (!productCaseCheckResult.getResult()) {
                    return productCaseCheckResult;
                }
            }

            // 本文データの商品チェック
            if (parentDataChecker.getContentFileInfoList().length > 0) {
                // checkProduct builds the product spec selection that every later step narrows.
                // When there are no content files it is skipped, and the later steps work on the
                // parent's existing selection.
                productCheckResult = checkProduct(parentDataChecker.getContentFileInfoList(), parentDataChecker.getContentPageCount());
                if (!productCheckResult.getResult()) {
                    return productCheckResult;
                }
            }

            // 追加されたファイルの商品チェック(裏表紙ページ)
            if (checkAdditionalBackCoverFileInfoList.length > 0) {
                // Each extra back-cover file is checked in turn, and each passing call replaces
                // the selection, so the kept specs must suit every file in the array.
                for (int i = 0; i < checkAdditionalBackCoverFileInfoList.length; i++) {
                    checkFileInfo = checkAdditionalBackCoverFileInfoList[i];
                    productCheckResult = checkProductBackCoverPage(checkFileInfo);
                    if (!productCheckResult.getResult()) {
                        return productCheckResult;
                    }
                }
            }

            // 追加されたファイルの商品チェック(表紙ページ)
            if (checkAdditionalFrontCoverFileInfoList.length > 0) {
                // Same narrowing for front-cover files. It runs after the back-cover pass, so it
                // only sees specs that survived that pass.
                for (int i = 0; i < checkAdditionalFrontCoverFileInfoList.length; i++) {
                    checkFileInfo = checkAdditionalFrontCoverFileInfoList[i];
                    productCheckResult = checkProductFrontCoverPage(checkFileInfo);
                    if (!productCheckResult.getResult()) {
                        return productCheckResult;
                    }
                }
            }

            // 追加されたファイルの商品チェック(前見返し・後見返しページ)
            if (checkAdditionalVellumFileInfoList.length > 0) {
                // Same narrowing for vellum files, applied to the specs that survived the two
                // cover passes.
                for (int i = 0; i < checkAdditionalVellumFileInfoList.length; i++) {
                    checkFileInfo = checkAdditionalVellumFileInfoList[i];
                    productCheckResult = checkProductVellumPage(checkFileInfo);
                    if (!productCheckResult.getResult()) {
                        return productCheckResult;
                    }
                }
            }

            // The selection is fetched again before each file-name check because the preceding
            // check may have replaced it with a smaller array.
            Spec[] selectedSpecList;

            // 追加されたファイルの商品チェック(裏表紙ページのファイル名)
            selectedSpecList = parentDataChecker.getSelectedProductSpec();
            // The file-name checks run only while at least one spec is still selected, so their
            // own OtherError branch for an empty selection is not reached from here.
            if (selectedSpecList.length > 0) {
                productCheckResult = checkProductAdditionalBackCoverFileName();
                if (!productCheckResult.getResult()) {
                    return productCheckResult;
                }
            }
            // 追加されたファイルの商品チェック(表紙ページのファイル名)
            selectedSpecList = parentDataChecker.getSelectedProductSpec();
            if (selectedSpecList.length > 0) {
                productCheckResult = checkProductAdditionalFrontCoverFileName();
                if (!productCheckResult.getResult()) {
                    return productCheckResult;
                }
            }
            // 追加されたファイルの商品チェック(前見返し・後見返しページファイル名)
            selectedSpecList = parentDataChecker.getSelectedProductSpec();
            if (selectedSpecList.length > 0) {
                productCheckResult = checkProductAdditionalVellumFileName();
                if (!productCheckResult.getResult()) {
                    return productCheckResult;
                }
            }

            // Ok is set only after every step has passed. Each failing step has already returned
            // its own detail.
            result.setResult(true);
            result.setResultDetail(DataCheckResult.Ok);

        } catch (Exception e) {
            // Any exception goes to the application's error handler, and the method still returns
            // the false/Uncheck result set at the start.
            Application.getInstance().systemErrorHandler(e);
        }
        // The caller gets false/Uncheck after an exception, true/Ok after all steps pass, and
        // otherwise the failing step's result is returned earlier.
        return result;
    }

    /**
     * 追加ページがある場合のケースチェック
     * 
     * @param checkAdditionalFileInfo 追加ページ情報(先頭のファイルで判断)
     * @param checkFileInfoList 本文ファイルの配列
     * @param basePageCount 本文のページ数
     * @return CheckResult
     */
    protected CheckResult checkProductCase(CheckFileInfo checkAdditionalFileInfo, CheckFileInfo[] checkFileInfoList, int basePageCount) {
        // Default failed result. Every failing path below either returns it or changes only the
        // detail.
        CheckResult result = new CheckResult();
        result.setResult(false);
        result.setResultDetail(DataCheckResult.Uncheck);

        // A content file named 0000.jpg or 000000.jpg (any case, because of toLowerCase) counts as
        // a cover. Its presence decides which products can match and which error is reported when
        // nothing matches.
        boolean isExistCover = false;
        // 表紙ファイルの存在チェック
        CheckFileInfo checkFileInfo;
        for (int i = 0; i < checkFileInfoList.length; i++) {
            checkFileInfo = checkFileInfoList[i];
            String fileName = checkFileInfo.getFile().getName().toLowerCase();
            if (fileName.equals("0000.jpg") || fileName.equals("000000.jpg")) {
                isExistCover = true;
                break;
            }
        }
        // The case selection is cleared before matching, so a failed run leaves no case spec for
        // checkProduct to pick up.
        this.parentDataChecker.setSelectedProductCaseSpec(new Spec[] {});

        // マッチ結果バッファ
        List matchList = new ArrayList();

        BigDecimal width = checkAdditionalFileInfo.getWidth();
        BigDecimal height = checkAdditionalFileInfo.getHeight();
        // Width and height are scaled by the points-to-millimetre ratio (25.4/72, rounded up to
        // DIVIDE_SCALE places, about 0.3528). For example, 595 × 0.3528 gives about 209.9 mm.
        width = width.multiply(SIZE_CONVERT_RATIO);
        height = height.multiply(SIZE_CONVERT_RATIO);
        // The allowed window is ±0.3 mm around the converted size. With 209.9 mm, a configured
        // case width from 209.6 to 210.2 passes, and both ends of the window are inclusive.
        BigDecimal minWidth = width.subtract(new BigDecimal(0.3));
        BigDecimal minHeight = height.subtract(new BigDecimal(0.3));
        BigDecimal maxWidth = width.add(new BigDecimal(0.3));
        BigDecimal maxHeight = height.add(new BigDecimal(0.3));

        // 本文の中に開始が1ページ目のファイルがあるかどうか.
        boolean isPage1StartFile = false;
        // This looks for a content file named 001002.jpg or 0102.jpg. Such a file is required for
        // any product with the page1Start attribute. The loop stops before the last array element,
        // so the last file is not examined.
        for (int i = 0; i < checkFileInfoList.length - 1; i++) {
            if (checkFileInfoList[i].getFile().getName().toLowerCase().equals("001002.jpg") || checkFileInfoList[i].getFile().getName().toLowerCase().equals("0102.jpg")) {
                isPage1StartFile = true;
                break;
            }
        }

        // 商品構成の取得.
        ApplicationConfig config = Application.getInstance().getContext().getConfig();
        // Products come from the configuration entry for the user's locale name, so the same files
        // can match different specs under another locale.
        Language language = config.getProductConfig().getLanguage(config.getUserConfig().getLocaleName());

        // 商品
        Iterator i = language.getProductSet().keySet().iterator();
        while (i.hasNext()) {

            // The page count is reset for each product because the adjustments below depend on
            // that product's attributes.
            int pageCount = basePageCount;

            Product product = (Product) language.getProductSet().get(i.next());

            // 開始ページが1ページ目の商品かどうか
            boolean page1Start = AttributeUtils.getAttributeValueAsBoolean(product.getAttributeSet(), "page1Start");
            // page1Start products are skipped when no 001002/0102 file exists. When they do apply,
            // two pages are added, so a base of 20 content pages must match a spec pageCount of
            // 22.
            if (page1Start && !isPage1StartFile) {
                continue;
            }
            if (page1Start) {
                pageCount = pageCount + 2;
            }

            // Without a cover file, only noCover products can match, and two more pages are added
            // for the start and end pages. For example, a base of 20 with page1Start and noCover
            // must equal a spec pageCount of 24.
            if (!isExistCover) {
                // 表紙がない商品かどうか.
                boolean noCover = AttributeUtils.getAttributeValueAsBoolean(product.getAttributeSet(), "noCover");
                if (!noCover) {
                    continue;
                }
                // 裏表紙・表紙の始終ページが追加される.
                pageCount = pageCount + 2;
            } else {
                // 表紙がない商品かどうか.
                boolean noCover = AttributeUtils.getAttributeValueAsBoolean(product.getAttributeSet(), "noCover");
                // With a cover file present, noCover products are excluded entirely.
                if (noCover) {
                    continue;
                }
            }

            // Only products with caseInclude are compared, because the additional file is treated
            // as the case image.
            boolean caseInclude = AttributeUtils.getAttributeValueAsBoolean(product.getAttributeSet(), "caseInclude");
            if (caseInclude) {
                // バリエーション
                Iterator ii = product.getVariationSet().keySet().iterator();
                while (ii.hasNext()) {
                    Variation variation = (Variation) product.getVariationSet().get(ii.next());

                    // スペック
                    Iterator iii = variation.getSpecSet().keySet().iterator();
                    while (iii.hasNext()) {
                        Spec spec = (Spec) variation.getSpecSet().get(iii.next());

                        // ケースサイズ・ページ数の取得
                        BigDecimal caseWidth = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "caseWidth");
                        BigDecimal caseHeight = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "caseHeight");
                        int contentPageCount = AttributeUtils.getAttributeValueAsInt(spec.getAttributeSet(), "pageCount");

                        // Only the configured case size is compared here. Content size and
                        // resolution are left to checkProduct.
                        if (caseWidth.compareTo(minWidth) >= 0 && caseWidth.compareTo(maxWidth) <= 0 && caseHeight.compareTo(minHeight) >= 0
                                && caseHeight.compareTo(maxHeight) <= 0) {
                            // ケース解像度エラー
                            int caseResolution = AttributeUtils.getAttributeValueAsInt(spec.getAttributeSet(), "caseResolution");
                            // The first size-matching spec whose caseResolution differs from the
                            // file's resolution ends the whole check with
                            // InvalidProductCaseResolution, even if later specs would match both
                            // size and resolution.
                            if (caseResolution != checkAdditionalFileInfo.getResolution()) {
                                result.setResult(false);
                                result.setResultDetail(DataCheckResult.InvalidProductCaseResolution);
                                return result;
                            }
                            // ページ数が一致しているかどうかのチェック
                            if (contentPageCount == pageCount) {
                                // ケースサイズチェックOKの場合には追加ページ数もつじつまが合うもののみ拾う
                                matchList.add(spec);
                            }
                        }
                    }
                }
            }
        }

        // No case spec matched both size and page count. The detail depends on whether a cover
        // file exists and on whether the additional file is marked as an additional page.
        if (matchList.size() == 0) {

            // With a cover file present, a missing match is reported as a case size error.
            if (isExistCover) {
                result.setResult(false);
                result.setResultDetail(DataCheckResult.InvalidProductCaseSize);
            } else {
                // Without a cover file, a file that is not an additional page is reported as a
                // missing cover image.
                if (!checkAdditionalFileInfo.isAdditionalPage()) {
                    // ケース画像, 表紙の場合にマッチしないのはおかしい
                    result.setResult(false);
                    result.setResultDetail(DataCheckResult.NoExistCoverImage);
                    return result;
                }

                // Here the result stays false from the default and only the detail changes to
                // InvalidProductCaseSize.
                result.setResultDetail(DataCheckResult.InvalidProductCaseSize);
            }
            return result;
        }

        // サイズ・ページ数が一致するものを見つけた場合の処理
        this.parentDataChecker.setSelectedProductCaseSpec(new Spec[matchList.size()]);
        // The matches are copied into a new array that was just set on the parent. checkProduct
        // later compares its candidates against these entries by object identity.
        for (int ii = 0; ii < matchList.size(); ii++) {
            this.parentDataChecker.getSelectedProductCaseSpec()[ii] = (Spec) matchList.get(ii);
        }
        result.setResult(true);
        result.setResultDetail(DataCheckResult.Ok);

        return result;
    }

    /**
     * 商品チェック.
     * 
     * 商品選択に使われているのは先頭のコンテンツファイル.
     * 
     * @param checkFileInfoList 本文ファイルの配列
     * @param basePageCount 本文のページ数
     * @return CheckResult
     */
    protected CheckResult checkProduct(CheckFileInfo[] checkFileInfoList, int basePageCount) {
        // Default failed result. The no-match branch further down changes only the detail and
        // keeps this false result.
        CheckResult result = new CheckResult();
        result.setResult(false);
        result.setResultDetail(DataCheckResult.Uncheck);

        // 表紙がないの商品が含まれるかどうかの判定
        boolean isNoCoverProduct = false;
        // If any selected case spec belongs to a noCover product, the first content file is not
        // treated as a cover when resolutions are checked.
        for (int ii = 0; ii < this.parentDataChecker.getSelectedProductCaseSpec().length; ii++) {
            Product caseMatchProduct = this.parentDataChecker.getSelectedProductCaseSpec()[ii].getParentVariation().getParentProduct();
            if (AttributeUtils.getAttributeValueAsBoolean(caseMatchProduct.getAttributeSet(), "noCover")) {
                isNoCoverProduct = true;
                break;
            }
        }

        // The first content file is the one measured for the size match, so the caller must pass a
        // non-empty array (check() only calls this when the array has entries).
        CheckFileInfo checkFileInfo = checkFileInfoList[0];
        // 表紙ファイルの存在チェック
        if (!isNoCoverProduct) {
            // A first file not named 0000.jpg or 000000.jpg is also treated as having no cover,
            // which exempts it from the spec's cover resolution check.
            String fileName = checkFileInfo.getFile().getName().toLowerCase();
            if (!fileName.equals("0000.jpg") && !fileName.equals("000000.jpg")) {
                isNoCoverProduct = true;
            }
        }

        // The product selection is cleared before matching, so every failed return leaves it
        // empty.
        this.parentDataChecker.setSelectedProductSpec(new Spec[] {});

        // マッチ数
        int pageSizeMatchCount = 0;

        // マッチ結果バッファ
        List matchList = new ArrayList();

        // The file size is converted to millimetres and given the same ±0.3 mm window as in
        // checkProductCase.
        BigDecimal width = checkFileInfo.getWidth();
        BigDecimal height = checkFileInfo.getHeight();
        width = width.multiply(SIZE_CONVERT_RATIO);
        height = height.multiply(SIZE_CONVERT_RATIO);
        BigDecimal minWidth = width.subtract(new BigDecimal(0.3));
        BigDecimal minHeight = height.subtract(new BigDecimal(0.3));
        BigDecimal maxWidth = width.add(new BigDecimal(0.3));
        BigDecimal maxHeight = height.add(new BigDecimal(0.3));

        // 本文の中に開始が1ページ目のファイルがあるかどうか.
        boolean isPage1StartFile = false;
        // Same page1Start detection as the case check, again skipping the last array element.
        for (int i = 0; i < checkFileInfoList.length - 1; i++) {
            if (checkFileInfoList[i].getFile().getName().toLowerCase().equals("001002.jpg") || checkFileInfoList[i].getFile().getName().toLowerCase().equals("0102.jpg")) {
                isPage1StartFile = true;
                break;
            }
        }

        // 商品構成の取得.
        ApplicationConfig config = Application.getInstance().getContext().getConfig();
        // The product set is read again for the user's locale. The iterator variable declared next
        // is reused later for the match list.
        Language language = config.getProductConfig().getLanguage(config.getUserConfig().getLocaleName());

        // 商品
        Iterator i = language.getProductSet().keySet().iterator();
        while (i.hasNext()) {

            // The expected page count is rebuilt for each product: two pages are added for
            // page1Start and two for noCover.
            int pageCount = basePageCount;

            Product product = (Product) language.getProductSet().get(i.next());

            // 開始ページが1ページ目の商品かどうか
            boolean page1Start = AttributeUtils.getAttributeValueAsBoolean(product.getAttributeSet(), "page1Start");
            // Unlike the case check, a cover file's presence does not exclude products here;
            // noCover only changes the page count and the size source.
            if (page1Start && !isPage1StartFile) {
                continue;
            }
            if (page1Start) {
                pageCount = pageCount + 2;
            }

            // 表紙がない商品かどうか(商品が対象とするページ数に加算)
            boolean isNoCover = AttributeUtils.getAttributeValueAsBoolean(product.getAttributeSet(), "noCover");
            // A noCover product adds two pages, so a base of 20 becomes 22, or 24 if the product
            // is also page1Start.
            if (isNoCover) {
                pageCount = pageCount + 2;
            }

            // バリエーション
            Iterator ii = product.getVariationSet().keySet().iterator();
            while (ii.hasNext()) {
                Variation variation = (Variation) product.getVariationSet().get(ii.next());

                // スペック
                Iterator iii = variation.getSpecSet().keySet().iterator();
                while (iii.hasNext()) {
                    Spec spec = (Spec) variation.getSpecSet().get(iii.next());

                    BigDecimal specWidth;
                    BigDecimal specHeight;
                    // Products with a cover are compared against the spec's own width and height.
                    if (!isNoCover) {
                        // 表紙が存在する場合には、スペックのサイズから値を取得する
                        specWidth = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "width");
                        specHeight = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "height");
                    } else {
                        // 表紙がない場合には溝のある商品かつ表紙が存在しない場合の特別処理を行う
                        boolean specMountType = AttributeUtils.getAttributeValueAsBoolean(spec.getParentVariation().getParentProduct().getAttributeSet(), "mountType");
                        boolean specNoCover = AttributeUtils.getAttributeValueAsBoolean(spec.getParentVariation().getParentProduct().getAttributeSet(), "noCover");
                        // noCover products with mountType use the variation's full width and
                        // height.
                        if (specMountType && specNoCover) {
                            specWidth = AttributeUtils.getAttributeValueAsBigDecimal(variation.getAttributeSet(), "width");
                            specHeight = AttributeUtils.getAttributeValueAsBigDecimal(variation.getAttributeSet(), "height");
                        } else {
                            // 外寸が半分サイズとして定義されている状態で、画像も半分サイズを想定したチェックを行う.
                            specWidth = AttributeUtils.getAttributeValueAsBigDecimal(variation.getAttributeSet(), "halfSize");
                            // Other noCover products use the variation's halfSize as the width,
                            // with the full height, because the first image is expected to be a
                            // single half page.
                            specHeight = AttributeUtils.getAttributeValueAsBigDecimal(variation.getAttributeSet(), "height");
                        }
                    }
                    // ページ数が一致しているかどうかのチェック
                    int contentPageCount = AttributeUtils.getAttributeValueAsInt(spec.getAttributeSet(), "pageCount");

                    // The window is inclusive on every side, and width and height must both fall
                    // inside it for the spec to count.
                    if (specWidth.compareTo(minWidth) >= 0 && specWidth.compareTo(maxWidth) <= 0 && specHeight.compareTo(minHeight) >= 0 && specHeight.compareTo(maxHeight) <= 0) {
                        // Every size match is counted even if its page count later fails, so the
                        // error can tell a size problem from a page-count problem.
                        pageSizeMatchCount++;
                        // サイズチェックOKの場合はページ数をチェックする.
                        if (contentPageCount == pageCount) {
                            matchList.add(spec);
                        } else {
                            // When the adjusted page count is negative, the page-count comparison
                            // is not applied and any size-matching spec is kept.
                            if (pageCount < 0) {
                                // ページ数が負の場合はページ数の不一致があるスペックもマッチリストに加える
                                matchList.add(spec);
                            }
                        }
                    }
                }
            }
        }

        // No candidate is left after the size and page checks.
        if (matchList.size() == 0) {
            // Not a single size match: the error is InvalidProductCoverSize when the first file is
            // not an additional page, otherwise InvalidProductContentSize. If sizes matched but
            // page counts did not, InvalidImageFileCount is returned instead.
            if (pageSizeMatchCount == 0) {
                // サイズが一つもあっていない場合
                result.setResult(false);
                if (!checkFileInfo.isAdditionalPage()) {
                    result.setResultDetail(DataCheckResult.InvalidProductCoverSize);
                } else {
                    result.setResultDetail(DataCheckResult.InvalidProductContentSize);
                }
                return result;
            }
            // サイズは合っているのにページ数が合わない
            result.setResultDetail(DataCheckResult.InvalidImageFileCount);
            return result;
        }

        // These flags record why specs were dropped in the filtering loop, so the error chosen
        // afterwards can name the cause.
        boolean caseMatchCheckExecuted = false;
        boolean find = false;
        boolean isInvalidSpecResolution = false;
        boolean isInvalidContentsResolution = false;
        // The match list is filtered in place, and entries are removed through the iterator so the
        // loop can continue after each removal.
        i = matchList.iterator();
        while (i.hasNext()) {
            Spec spec = (Spec) i.next();
            // ケース商品が存在するかどうかのチェック.
            Product product = spec.getParentVariation().getParentProduct();
            boolean caseInclude = AttributeUtils.getAttributeValueAsBoolean(product.getAttributeSet(), "caseInclude");
            // A case product is kept only when additional files exist and the spec is the same
            // object as one chosen by checkProductCase.
            if (caseInclude) {
                // A case product cannot be accepted without any additional file, so it is dropped.
                if (parentDataChecker.getAdditionalFileInfoList().length == 0) {
                    // 追加ファイルが設定されていないにもかかわらずケース商品ではじく.
                    i.remove();
                    continue;
                }
                caseMatchCheckExecuted = true;
                boolean caseMatch = false;
                for (int ii = 0; ii < this.parentDataChecker.getSelectedProductCaseSpec().length; ii++) {
                    // Comparison is by reference: the spec must be one of the objects stored in
                    // the case selection, not just equal to one.
                    if (spec == this.parentDataChecker.getSelectedProductCaseSpec()[ii]) {
                        find = true;
                        caseMatch = true;
                        break;
                    }
                }
                if (!caseMatch) {
                    i.remove();
                    continue;
                }
            } else {
                // A non-case product is dropped when additional files exist, because those files
                // are taken as the case image.
                if (parentDataChecker.getAdditionalFileInfoList().length > 0) {
                    // 追加ファイルが設定されているにもかかわらず通常の商品ではじく.
                    i.remove();
                    continue;
                }
            }

            // 解像度チェック
            int contentResolution = AttributeUtils.getAttributeValueAsInt(spec.getAttributeSet(), "resolution");

            // The first file is checked against the spec's resolution only when it is treated as a
            // cover. Every other file, and the first file of a no-cover set, must equal
            // ProductConstants.CONTENTS_RESOLUTION.
            for (int ii = 0; ii < checkFileInfoList.length; ii++) {
                // 表紙がない商品の場合には、表紙の解像度関連はチェックしない
                if (ii == 0 && !isNoCoverProduct) {
                    // 表紙の解像度の確認
                    if (contentResolution != checkFileInfoList[ii].getResolution()) {
                        // The first mismatching file removes the spec and stops its file loop, so
                        // only one resolution flag is set for that spec.
                        isInvalidSpecResolution = true;
                        i.remove();
                        break;
                    }
                } else {
                    // 表紙以外は解像度が必ず271ppiであることが必要
                    if (ProductConstants.CONTENTS_RESOLUTION != checkFileInfoList[ii].getResolution()) {
                        isInvalidContentsResolution = true;
                        i.remove();
                        break;
                    }
                }
            }
        }

        // This outcome has the highest priority: if a case product was considered but none matched
        // the case selection, the error is UnmatchCoverSizeAndContentSize whatever happened to the
        // resolutions.
        if (caseMatchCheckExecuted && !find) {
            // ケースチェックがある状態でその他の項目がすべて一致したものの中にケース商品がない場合
            result.setResult(false);
            result.setResultDetail(DataCheckResult.UnmatchCoverSizeAndContentSize);
            return result;
        } else if (matchList.size() == 0 && isInvalidSpecResolution) {
            result.setResult(false);
            result.setResultDetail(DataCheckResult.InvalidProductCoverResolution);
            return result;
        } else if (matchList.size() == 0 && isInvalidContentsResolution) {
            result.setResult(false);
            result.setResultDetail(DataCheckResult.InvalidProductContentResolution);
            return result;
        } else if (matchList.size() == 0) {
            // サイズ・ページ数は合っているのにそれ以外の情報で合うものがない場合
            result.setResult(false);
            if (!checkFileInfo.isAdditionalPage()) {
                result.setResultDetail(DataCheckResult.InvalidProductCoverSize);
            } else {
                result.setResultDetail(DataCheckResult.InvalidProductContentSize);
            }
            return result;
        }
        // The start-page and spread-page filters run only when more than one spec remains; a
        // single match is accepted without them.
        if (matchList.size() > 1) {
            // 開始位置に対するチェック処理
            matchList = checkProductStartPage(checkFileInfoList, matchList);

            // 見開きチェック.
            matchList = checkProductSpreadPage(checkFileInfoList, matchList);

        }

        // The two filters can remove every candidate, which is reported as a cover/content size
        // mismatch.
        if (matchList.size() == 0) {
            // 開始位置や見開きによってマッチするものが無くなってしまう場合
            result.setResult(false);
            result.setResultDetail(DataCheckResult.SizeMismatchCoverAndContents);
            return result;
        }
        // スペックの確定.
        this.parentDataChecker.setSelectedProductSpec(new Spec[matchList.size()]);
        // The remaining specs become the product selection that the page checks and file-name
        // checks narrow further.
        for (int ii = 0; ii < matchList.size(); ii++) {
            this.parentDataChecker.getSelectedProductSpec()[ii] = (Spec) matchList.get(ii);
        }
        result.setResult(true);
        result.setResultDetail(DataCheckResult.Ok);
        return result;
    }

    /**
     * 裏表紙ページのチェック.
     * 
     * @param checkAdditionalBackCoverFileInfo CheckFileInfo
     * @return CheckResult
     */
    protected CheckResult checkProductBackCoverPage(CheckFileInfo checkAdditionalBackCoverFileInfo) {
        // Checks one extra back-cover file against the current product selection and keeps only
        // specs whose configured back-cover size and resolution both fit it.
        CheckResult result = new CheckResult();
        result.setResult(false);
        result.setResultDetail(DataCheckResult.Uncheck);

        // 裏表紙ページのサイズチェックと解像度チェックを行う.
        // マッチ結果バッファ
        List matchList = new ArrayList();

        // The same millimetre conversion and ±0.3 mm window are applied to the back-cover file.
        BigDecimal width = checkAdditionalBackCoverFileInfo.getWidth();
        BigDecimal height = checkAdditionalBackCoverFileInfo.getHeight();
        width = width.multiply(SIZE_CONVERT_RATIO);
        height = height.multiply(SIZE_CONVERT_RATIO);
        BigDecimal minWidth = width.subtract(new BigDecimal(0.3));
        BigDecimal minHeight = height.subtract(new BigDecimal(0.3));
        BigDecimal maxWidth = width.add(new BigDecimal(0.3));
        BigDecimal maxHeight = height.add(new BigDecimal(0.3));

        boolean isMatchSize = false;
        boolean isMatchResolution = false;
        // Each selected spec is tested. With an empty selection the loop never runs, and the
        // result is the resolution error below.
        for (int ii = 0; ii < parentDataChecker.getSelectedProductSpec().length; ii++) {
            Spec spec = parentDataChecker.getSelectedProductSpec()[ii];
            BigDecimal additionalBackCoverWidth = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalBackCoverWidth");
            BigDecimal additionalBackCoverHeight = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalBackCoverHeight");
            // Both flags are reset for every spec, so after the loop they describe only the last
            // spec examined.
            isMatchSize = false;
            isMatchResolution = false;
            // All four bounds are inclusive and apply to the spec's additionalBackCoverWidth and
            // additionalBackCoverHeight attributes.
            if (additionalBackCoverWidth.compareTo(minWidth) >= 0 && additionalBackCoverWidth.compareTo(maxWidth) <= 0 && additionalBackCoverHeight.compareTo(minHeight) >= 0 && additionalBackCoverHeight.compareTo(maxHeight) <= 0) {
                isMatchSize = true;
            }
            int additionalBackCoverResolution = AttributeUtils.getAttributeValueAsInt(spec.getAttributeSet(), "additionalBackCoverResolution");
            if (additionalBackCoverResolution == checkAdditionalBackCoverFileInfo.getResolution()) {
                isMatchResolution = true;
            }
            if (isMatchSize && isMatchResolution) {
                matchList.add(spec);
            }
        }
        // With no match, the resolution error is chosen when the last spec's resolution differed.
        // Otherwise the size error is used.
        if (matchList.size() == 0) {
            // 一致するスペックがない場合
            if (!isMatchResolution) {
                result.setResult(false);
                result.setResultDetail(DataCheckResult.InvalidProductAdditionalBackCoverResolution);
                return result;
            }
            result.setResult(false);
            result.setResultDetail(DataCheckResult.InvalidProductAdditionalBackCoverSize);
            return result;
        }
        // Passing specs replace the parent's selection, so the next file or check sees only specs
        // that fit this file.
        this.parentDataChecker.setSelectedProductSpec(new Spec[matchList.size()]);
        for (int ii = 0; ii < matchList.size(); ii++) {
            this.parentDataChecker.getSelectedProductSpec()[ii] = (Spec) matchList.get(ii);
        }
        result.setResult(true);
        result.setResultDetail(DataCheckResult.Ok);
        return result;
    }

    /**
     * 表紙ページのチェック.
     * 
     * @param checkAdditionalFrontCoverFileInfo CheckFileInfo
     * @return CheckResult
     */
    protected CheckResult checkProductFrontCoverPage(CheckFileInfo checkAdditionalFrontCoverFileInfo) {
        // Same pattern as the back-cover check, using the additionalFrontCover size and resolution
        // attributes of each selected spec.
        CheckResult result = new CheckResult();
        result.setResult(false);
        result.setResultDetail(DataCheckResult.Uncheck);

        // 表紙ページのサイズチェックと解像度チェックを行う.
        // マッチ結果バッファ
        List matchList = new ArrayList();

        BigDecimal width = checkAdditionalFrontCoverFileInfo.getWidth();
        BigDecimal height = checkAdditionalFrontCoverFileInfo.getHeight();
        width = width.multiply(SIZE_CONVERT_RATIO);
        height = height.multiply(SIZE_CONVERT_RATIO);
        BigDecimal minWidth = width.subtract(new BigDecimal(0.3));
        BigDecimal minHeight = height.subtract(new BigDecimal(0.3));
        BigDecimal maxWidth = width.add(new BigDecimal(0.3));
        BigDecimal maxHeight = height.add(new BigDecimal(0.3));

        boolean isMatchSize = false;
        boolean isMatchResolution = false;
        // The flags are reset for every spec, so when nothing matches, the error reflects the last
        // spec tested.
        for (int ii = 0; ii < parentDataChecker.getSelectedProductSpec().length; ii++) {
            Spec spec = parentDataChecker.getSelectedProductSpec()[ii];
            BigDecimal additionalFrontCoverWidth = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalFrontCoverWidth");
            BigDecimal additionalFrontCoverHeight = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalFrontCoverHeight");
            isMatchSize = false;
            isMatchResolution = false;
            if (additionalFrontCoverWidth.compareTo(minWidth) >= 0 && additionalFrontCoverWidth.compareTo(maxWidth) <= 0 && additionalFrontCoverHeight.compareTo(minHeight) >= 0 && additionalFrontCoverHeight.compareTo(maxHeight) <= 0) {
                isMatchSize = true;
            }
            int additionalFrontCoverResolution = AttributeUtils.getAttributeValueAsInt(spec.getAttributeSet(), "additionalFrontCoverResolution");
            if (additionalFrontCoverResolution == checkAdditionalFrontCoverFileInfo.getResolution()) {
                isMatchResolution = true;
            }
            if (isMatchSize && isMatchResolution) {
                matchList.add(spec);
            }
        }
        // A resolution mismatch on the last spec gives
        // InvalidProductAdditionalFrontCoverResolution. Otherwise the size error is returned, and
        // on success the selection is replaced.
        if (matchList.size() == 0) {
            // 一致するスペックがない場合
            if (!isMatchResolution) {
                result.setResult(false);
                result.setResultDetail(DataCheckResult.InvalidProductAdditionalFrontCoverResolution);
                return result;
            }
            result.setResult(false);
            result.setResultDetail(DataCheckResult.InvalidProductAdditionalFrontCoverSize);
            return result;
        }
        this.parentDataChecker.setSelectedProductSpec(new Spec[matchList.size()]);
        for (int ii = 0; ii < matchList.size(); ii++) {
            this.parentDataChecker.getSelectedProductSpec()[ii] = (Spec) matchList.get(ii);
        }
        result.setResult(true);
        result.setResultDetail(DataCheckResult.Ok);
        return result;
    }

    /**
     * 前見返し・後見返しページのチェック.
     * 
     * @param checkAdditionalVellumFileInfo CheckFileInfo
     * @return CheckResult
     */
    protected CheckResult checkProductVellumPage(CheckFileInfo checkAdditionalVellumFileInfo) {
        // Same pattern for vellum (endpaper) files, using the additionalVellum size and resolution
        // attributes.
        CheckResult result = new CheckResult();
        result.setResult(false);
        result.setResultDetail(DataCheckResult.Uncheck);

        // 前見返し・後見返しページのサイズチェックと解像度チェックを行う.
        // マッチ結果バッファ
        List matchList = new ArrayList();

        BigDecimal width = checkAdditionalVellumFileInfo.getWidth();
        BigDecimal height = checkAdditionalVellumFileInfo.getHeight();
        width = width.multiply(SIZE_CONVERT_RATIO);
        height = height.multiply(SIZE_CONVERT_RATIO);
        BigDecimal minWidth = width.subtract(new BigDecimal(0.3));
        BigDecimal minHeight = height.subtract(new BigDecimal(0.3));
        BigDecimal maxWidth = width.add(new BigDecimal(0.3));
        BigDecimal maxHeight = height.add(new BigDecimal(0.3));

        boolean isMatchSize = false;
        boolean isMatchResolution = false;
        // Each file narrows the selection left by the cover checks. An empty selection yields the
        // vellum resolution error.
        for (int ii = 0; ii < parentDataChecker.getSelectedProductSpec().length; ii++) {
            Spec spec = parentDataChecker.getSelectedProductSpec()[ii];
            BigDecimal additionalVellumWidth = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalVellumWidth");
            BigDecimal additionalVellumHeight = AttributeUtils.getAttributeValueAsBigDecimal(spec.getAttributeSet(), "additionalVellumHeight");
            isMatchSize = false;
            isMatchResolution = false;
            if (additionalVellumWidth.compareTo(minWidth) >= 0 && additionalVellumWidth.compareTo(maxWidth) <= 0 && additionalVellumHeight.compareTo(minHeight) >= 0 && additionalVellumHeight.compareTo(maxHeight) <= 0) {
                isMatchSize = true;
            }
            int additionalVellumResolution = AttributeUtils.getAttributeValueAsInt(spec.getAttributeSet(), "additionalVellumResolution");
            if (additionalVellumResolution == checkAdditionalVellumFileInfo.getResolution()) {
                isMatchResolution = true;
            }
            if (isMatchSize && isMatchResolution) {
                matchList.add(spec);
            }
        }
        // The choice between the resolution and size errors again depends only on the last spec in
        // the loop.
        if (matchList.size() == 0) {
            // 一致するスペックがない場合
            if (!isMatchResolution) {
                result.setResult(false);
                result.setResultDetail(DataCheckResult.InvalidProductAdditionalVellumResolution);
                return result;
            }
            result.setResult(false);
            result.setResultDetail(DataCheckResult.InvalidProductAdditionalVellumSize);
            return result;
        }
        this.parentDataChecker.setSelectedProductSpec(new Spec[matchList.size()]);
        for (int ii = 0; ii < matchList.size(); ii++) {
            this.parentDataChecker.getSelectedProductSpec()[ii] = (Spec) matchList.get(ii);
        }
        result.setResult(true);
        result.setResultDetail(DataCheckResult.Ok);
        return result;
    }

    /**
     * 商品ページファイル名チェック(裏表紙ページ).
     * スペック確定処理
     * -> spec(商品選択結果に対する)
     * 
     * @return CheckResult
     */
    protected CheckResult checkProductAdditionalBackCoverFileName() {
        // Keeps the selected specs whose product either names no extra back-cover file or names
        // one that matches the first supplied back-cover file.
        CheckResult result = new CheckResult();
        result.setResult(false);
        result.setResultDetail(DataCheckResult.Uncheck);
        List matchList = new ArrayList();

        // This reads the selection left by the page checks and the
        // checkAdditionalBackCoverFileInfoList field set in check().
        Spec[] selectedSpecList = parentDataChecker.getSelectedProductSpec();
        // 既に選択済みのSpecに対して追加裏表紙ページを設定できるかどうかのチェック.
        boolean isExistFile;
        boolean isMatchFileName;
        // An empty selection skips the loop and ends in OtherError at the bottom.
        if (selectedSpecList.length > 0) {
            isExistFile = false;
            isMatchFileName = false;
            for (int i = 0; i < selectedSpecList.length; i++) {
                boolean isSelectedSpecExistFile = false;
                boolean isSelectedSpecMatchFileName = false;
                Spec selectedSpec = selectedSpecList[i];
                Product selectedProduct = selectedSpec.getParentVariation().getParentProduct();

                // 商品に設定されている裏表紙のファイル名の取得
                String backCoverFileName = "";
                // If the product lists several back-cover pages, the loop overwrites the name each
                // time, so only the last entry returned by the map's key order is used.
                if (selectedProduct.getAdditionalBackCoverPageSet().size() > 0) {
                    Iterator ii = selectedProduct.getAdditionalBackCoverPageSet().keySet().iterator();
                    while (ii.hasNext()) {
                        BackCoverPage backCoverPage = (BackCoverPage) selectedProduct.getAdditionalBackCoverPageSet().get(ii.next());
                        backCoverFileName = backCoverPage.getFileName();
                    }
                }
                // 商品にファイル名が設定されている場合にのみフォルダ内のファイルを確認する
                if (!backCoverFileName.equals("")) {
                    // A configured name requires at least one supplied back-cover file.
                    // isExistFile remembers across specs whether a file was present.
                    if (checkAdditionalBackCoverFileInfoList.length > 0) {
                        isExistFile = true;
                        isSelectedSpecExistFile = true;
                    }
                    // ファイル名チェック
                    if (isSelectedSpecExistFile) {
                        // Only the first supplied file's name is compared, ignoring case, with the
                        // configured name.
                        String targetFileName = checkAdditionalBackCoverFileInfoList[0].getFile().getName();
                        if (backCoverFileName.equalsIgnoreCase(targetFileName)) {
                            isMatchFileName = true;
                            isSelectedSpecMatchFileName = true;
                        }
                    }
                    if (isSelectedSpecExistFile && isSelectedSpecMatchFileName) {
                        matchList.add(selectedSpec);
                    }
                } else {
                    // ファイルが指定されていない商品の場合
                    matchList.add(selectedSpec);
                }
            }
            // With no match, a missing file gives NotExistsBackCoverImage. Any other case gives
            // InvalidProductAdditionalBackCoverFileName.
            if (matchList.size() == 0) {
                if (!isExistFile) {
                    result.setResult(false);
                    result.setResultDetail(DataCheckResult.NotExistsBackCoverImage);
                    return result;
                }
                // Both remaining branches give the same file-name error, whether or not some
                // spec's name matched.
                if (isMatchFileName) {
                    result.setResult(false);
                    result.setResultDetail(DataCheckResult.InvalidProductAdditionalBackCoverFileName);
                    return result;
                }
                result.setResult(false);
                result.setResultDetail(DataCheckResult.InvalidProductAdditionalBackCoverFileName);
                return result;
            }
            // Surviving specs replace the selection. Specs whose product names no file are always
            // among them.
            this.parentDataChecker.setSelectedProductSpec(new Spec[matchList.size()]);
            for (int ii = 0; ii < matchList.size(); ii++) {
                this.parentDataChecker.getSelectedProductSpec()[ii] = (Spec) matchList.get(ii);
            }
            result.setResult(true);
            result.setResultDetail(DataCheckResult.Ok);
            return result;
        }
        // Reached only when no spec was selected on entry.
        result.setResult(false);
        result.setResultDetail(DataCheckResult.OtherError);
        return result;
    }

    /**
     * 商品ページファイル名チェック(表紙ページ).
     * スペック確定処理
     * -> spec(商品選択結果に対する)
     * 
     * @return CheckResult
     */
    protected CheckResult checkProductAdditionalFrontCoverFileName() {
        // Front-cover counterpart of the back-cover name check, reading
        // checkAdditionalFrontCoverFileInfoList from check().
        CheckResult result = new CheckResult();
        result.setResult(false);
        result.setResultDetail(DataCheckResult.Uncheck);
        List matchList = new ArrayList();

        Spec[] selectedSpecList = parentDataChecker.getSelectedProductSpec();
        // 既に選択済みのSpecに対して追加表紙ページを設定できるかどうかのチェック.
        boolean isExistFile;
        boolean isMatchFileName;
        if (selectedSpecList.length > 0) {
            isExistFile = false;
            isMatchFileName = false;
            for (int i = 0; i < selectedSpecList.length; i++) {
                boolean isSelectedSpecExistFile = false;
                boolean isSelectedSpecMatchFileName = false;
                Spec selectedSpec = selectedSpecList[i];
                Product selectedProduct = selectedSpec.getParentVariation().getParentProduct();
                // 商品に設定されている表紙のファイル名の取得
                String frontCoverFileName = "";
                if (selectedProduct.getAdditionalFrontCoverPageSet().size() > 0) {
                    Iterator ii = selectedProduct.getAdditionalFrontCoverPageSet().keySet().iterator();
                    while (ii.hasNext()) {
                        FrontCoverPage frontCoverPage = (FrontCoverPage) selectedProduct.getAdditionalFrontCoverPageSet().get(ii.next());
                        frontCoverFileName = frontCoverPage.getFileName();
                    }
                }
                // 商品にファイル名が設定されている場合にのみフォルダ内のファイルを確認する
                if (!frontCoverFileName.equals("")) {
                    // A product that names a front-cover file needs at least one supplied
                    // front-cover file, and only the first one's name is compared, ignoring case.
                    if (checkAdditionalFrontCoverFileInfoList.length > 0) {
                        isExistFile = true;
                        isSelectedSpecExistFile = true;
                    }
                    // ファイル名チェック
                    if (isSelectedSpecExistFile) {
                        String targetFileName = checkAdditionalFrontCoverFileInfoList[0].getFile().getName();
                        if (frontCoverFileName.equalsIgnoreCase(targetFileName)) {
                            isMatchFileName = true;
                            isSelectedSpecMatchFileName = true;
                        }
                    }
                    if (isSelectedSpecExistFile && isSelectedSpecMatchFileName) {
                        matchList.add(selectedSpec);
                    }
                } else {
                    // ファイルが指定されていない商品の場合
                    matchList.add(selectedSpec);
                }
            }
            // A missing file gives NotExistsFrontCoverImage. A file present with a wrong name
            // gives InvalidProductAdditionalFrontCoverFileName.
            if (matchList.size() == 0) {
                if (!isExistFile) {
                    result.setResult(false);
                    result.setResultDetail(DataCheckResult.NotExistsFrontCoverImage);
                    return result;
                }
                if (!isMatchFileName) {
                    result.setResult(false);
                    result.setResultDetail(DataCheckResult.InvalidProductAdditionalFrontCoverFileName);
                    return result;
                }
                result.setResult(false);
                result.setResultDetail(DataCheckResult.InvalidProductAdditionalFrontCoverFileName);
                return result;
            }
            this.parentDataChecker.setSelectedProductSpec(new Spec[matchList.size()]);
            for (int ii = 0; ii < matchList.size(); ii++) {
                this.parentDataChecker.getSelectedProductSpec()[ii] = (Spec) matchList.get(ii);
            }
            result.setResult(true);
            result.setResultDetail(DataCheckResult.Ok);
            return result;
        }
        result.setResult(false);
        result.setResultDetail(DataCheckResult.OtherError);
        return result;
    }

    /**
     * 商品ページファイル名チェック(前見返し・後見返しページ).
     * スペック確定処理
     * -> spec(商品選択結果に対する)
     * 
     * @return CheckResult
     */
    protected CheckResult checkProductAdditionalVellumFileName() {
        // Vellum counterpart of the name checks. The configured name comes from the last entry of
        // the product's vellum page set.
        CheckResult result = new CheckResult();
        result.setResult(false);
        result.setResultDetail(DataCheckResult.Uncheck);
        List matchList = new ArrayList();

        Spec[] selectedSpecList = parentDataChecker.getSelectedProductSpec();
        // 既に選択済みのSpecに対して追加見返しページを設定できるかどうかのチェック.
        boolean isExistFile;
        boolean isMatchFileName;
        if (selectedSpecList.length > 0) {
            isExistFile = false;
            isMatchFileName = false;
            for (int i = 0; i < selectedSpecList.length; i++) {
                boolean isSelectedSpecExistFile = false;
                boolean isSelectedSpecMatchFileName = false;
                Spec selectedSpec = selectedSpecList[i];
                Product selectedProduct = selectedSpec.getParentVariation().getParentProduct();
                // 商品に設定されている見返しのファイル名の取得
                String vellumFileName = "";
                if (selectedProduct.getAdditionalVellumPageSet().size() > 0) {
                    Iterator ii = selectedProduct.getAdditionalVellumPageSet().keySet().iterator();
                    while (ii.hasNext()) {
                        VellumPage vellumPage = (VellumPage) selectedProduct.getAdditionalVellumPageSet().get(ii.next());
                        vellumFileName = vellumPage.getFileName();
                    }
                }
                // 商品にファイル名が設定されている場合にのみフォルダ内のファイルを確認する
                if (!vellumFileName.equals("")) {
                    if (checkAdditionalVellumFileInfoList.length > 0) {
                        isSelectedSpecExistFile = true;
                        isExistFile = true;
                    }
                    // ファイル名チェック
                    if (isSelectedSpecExistFile) {
                        String targetFileName = checkAdditionalVellumFileInfoList[0].getFile().getName();
                        if (vellumFileName.equalsIgnoreCase(targetFileName)) {
                            isSelectedSpecMatchFileName = true;
                            isMatchFileName = true;
                        }
                    }
                    if (isSelectedSpecExistFile && isSelectedSpecMatchFileName) {
                        matchList.add(selectedSpec);
                    }
                } else {
                    // ファイルが指定されていない商品の場合
                    matchList.add(selectedSpec);
                }
            }
            // With no match, a missing vellum file gives NotExistsVellumImage, and otherwise the
            // vellum file-name error is returned. An empty selection ends in OtherError.
            if (matchList.size() == 0) {
                if (!isExistFile) {
                    result.setResult(false);
                    result.setResultDetail(DataCheckResult.NotExistsVellumImage);
                    return result;
                }
                if (!isMatchFileName) {
                    result.setResult(false);
                    result.setResultDetail(DataCheckResult.InvalidProductAdditionalVellumFileName);
                    return result;
                }
                result.setResult(false);
                result.setResultDetail(DataCheckResult.InvalidProductAdditionalVellumFileName);
                return result;
            }
            this.parentDataChecker.setSelectedProductSpec(new Spec[matchList.size()]);
            for (int ii = 0; ii < matchList.size(); ii++) {
                this.parentDataChecker.getSelectedProductSpec()[ii] = (Spec) matchList.get(ii);
            }
            result.setResult(true);
            result.setResultDetail(DataCheckResult.Ok);
            return result;
        }
        result.setResult(false);
        result.setResultDetail(DataCheckResult.OtherError);
        return result;
    }

    /**
     * 商品の開始ページによるチェック.
     * 
     * 0001.jpgが存在する場合、その幅がバリエーションの半分サイズと一致するものだけを残す.
     * 
     * @param checkFileInfoList 本文ファイルの配列
     * @param baseMatchList ベースとなるマッチリスト
     * @return チェック後のマッチリスト
     */
    private List checkProductStartPage(CheckFileInfo[] checkFileInfoList, List baseMatchList) {

        // 0001.jpgのファイルの存在を確認
        boolean isExistCheckPage = false;
        // After the loop this variable holds the matched file when one is found. If none is found,
        // the list is returned before the variable is used.
        CheckFileInfo checkFileInfo = null;
        // The whole content array is searched here, including the last element.
        for (int i = 0; i < checkFileInfoList.length; i++) {
            checkFileInfo = checkFileInfoList[i];
            String fileName = checkFileInfo.getFile().getName().toLowerCase();
            if (fileName.equals("0001.jpg") || fileName.equals("000001.jpg")) {
                isExistCheckPage = true;
                break;
            }
        }
        // Without 0001.jpg or 000001.jpg the same list object is returned unchanged.
        if (!isExistCheckPage) {
            return baseMatchList;
        }

        // マッチリスト.
        List matchList = new ArrayList();

        // 0001画像のファイルサイズ(半分のはずなのでその想定で).
        BigDecimal width = checkFileInfo.getWidth();
        // Only the width is compared, against the variation's halfSize, using the ±0.3 mm window.
        // For example, a 297.6 mm image keeps variations whose halfSize lies between 297.3 and
        // 297.9.
        width = width.multiply(SIZE_CONVERT_RATIO);
        BigDecimal minWidth = width.subtract(new BigDecimal(0.3));
        BigDecimal maxWidth = width.add(new BigDecimal(0.3));

        // Specs keep their original order, and a spec whose variation fails the width test is
        // dropped.
        for (int ii = 0; ii < baseMatchList.size(); ii++) {
            Spec spec = (Spec) baseMatchList.get(ii);
            Variation variation = spec.getParentVariation();
            BigDecimal contentWidth = AttributeUtils.getAttributeValueAsBigDecimal(variation.getAttributeSet(), "halfSize");
            if (contentWidth.compareTo(minWidth) >= 0 && contentWidth.compareTo(maxWidth) <= 0) {
                matchList.add(spec);
            }
        }
        return matchList;
    }

    /**
     * 商品の見開きとなるページによるチェック.
     * 
     * 0203.jpgが存在する場合、そのサイズがバリエーションのサイズと一致するものだけを残す.
     * 
     * @param checkFileInfoList 本文ファイルの配列
     * @param baseMatchList ベースとなるマッチリスト
     * @return チェック後のマッチリスト
     */
    private List checkProductSpreadPage(CheckFileInfo[] checkFileInfoList, List baseMatchList) {

        // 0203.jpgのファイルの存在を確認
        boolean isExistCheckPage = false;
        // The same search, for a spread file named 0203.jpg or 002003.jpg.
        CheckFileInfo checkFileInfo = null;
        for (int i = 0; i < checkFileInfoList.length; i++) {
            checkFileInfo = checkFileInfoList[i];
            String fileName = checkFileInfo.getFile().getName().toLowerCase();
            if (fileName.equals("0203.jpg") || fileName.equals("002003.jpg")) {
                isExistCheckPage = true;
                break;
            }
        }
        // Without a spread file the incoming list is returned as is.
        if (!isExistCheckPage) {
            return baseMatchList;
        }

        // マッチリスト.
        List matchList = new ArrayList();

        // 見開きページのファイルの確認.
        BigDecimal width = checkFileInfo.getWidth();
        // Both dimensions are converted to millimetres and compared against the variation's full
        // width and height, each within ±0.3 mm.
        BigDecimal height = checkFileInfo.getHeight();
        width = width.multiply(SIZE_CONVERT_RATIO);
        height = height.multiply(SIZE_CONVERT_RATIO);
        BigDecimal minWidth = width.subtract(new BigDecimal(0.3));
        BigDecimal minHeight = height.subtract(new BigDecimal(0.3));
        BigDecimal maxWidth = width.add(new BigDecimal(0.3));
        BigDecimal maxHeight = height.add(new BigDecimal(0.3));

        // A spec stays only when its variation's full width and height both fit the spread image.
        // The result can be empty, which checkProduct reports as a size mismatch.
        for (int ii = 0; ii < baseMatchList.size(); ii++) {
            Spec spec = (Spec) baseMatchList.get(ii);

            Variation variation = spec.getParentVariation();
            BigDecimal contentWidth = AttributeUtils.getAttributeValueAsBigDecimal(variation.getAttributeSet(), "width");
            BigDecimal contentHeight = AttributeUtils.getAttributeValueAsBigDecimal(variation.getAttributeSet(), "height");

            if (contentWidth.compareTo(minWidth) >= 0 && contentWidth.compareTo(maxWidth) <= 0 && contentHeight.compareTo(minHeight) >= 0 && contentHeight.compareTo(maxHeight) <= 0) {
                matchList.add(spec);
            }
        }
        return matchList;
    }
}
