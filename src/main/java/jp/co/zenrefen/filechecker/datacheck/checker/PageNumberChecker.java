/*
 * Checks that the number of content files matches the count implied by the last file's left page
 * number plus the cover pages. The check is skipped when any selected spec has pageCount "0".
 * Cover pages count 2, or 1 when any selected product has noCover set. On a mismatch, the detail
 * is InvalidImageFileCount if the first file's pair is 0 and 0, and NoExistCoverImage otherwise.
 * An empty content list returns Ok.
 */
package jp.co.zenrefen.filechecker.datacheck.checker;

import jp.co.zenrefen.filechecker.config.element.Attribute;
import jp.co.zenrefen.filechecker.config.element.product.Product;
import jp.co.zenrefen.filechecker.config.element.product.Spec;
import jp.co.zenrefen.filechecker.constants.DataCheckResult;
import jp.co.zenrefen.filechecker.datacheck.CheckFileInfo;
import jp.co.zenrefen.filechecker.datacheck.CheckResult;
import jp.co.zenrefen.filechecker.datacheck.Checker;
import jp.co.zenrefen.filechecker.datacheck.DataChecker;
import jp.co.zenrefen.filechecker.datacheck.PageNumberPair;
import jp.co.zenrefen.filechecker.util.AttributeUtils;

/**
 * ページ数のチェッククラスです。
 * <br>
 */
public class PageNumberChecker implements Checker {

    /**
     * Supplies the content file list and the selected product specs.
     */
    private DataChecker parentDataChecker;

    public PageNumberChecker(DataChecker parent) {
        this.parentDataChecker = parent;
        initialize();
    }

    protected void initialize() {
    }

    /**
     * チェックを実行します。
     *
     * @return チェック結果
     */
    public CheckResult check() {
        CheckResult result = new CheckResult();
        result.setResult(false);
        result.setResultDetail(DataCheckResult.Uncheck);

        CheckFileInfo[] fileList = parentDataChecker.getContentFileInfoList();
        CheckFileInfo firstFile = null;
        CheckFileInfo lastFile = null;
        // With no content files every check is skipped and the result is Ok.
        if (fileList.length > 0) {
            firstFile = fileList[0];
            // The last entry is taken as the file carrying the highest page number for the count
            // below.
            lastFile = fileList[fileList.length - 1];

            Spec[] selectedSpecs = parentDataChecker.getSelectedProductSpec();
            boolean pageCountDefined = false;
            // 表紙を含むページ数
            int coverPageCount = 2;
            for (int i = 0; i < selectedSpecs.length; i++) {
                Spec s = selectedSpecs[i];
                Attribute pageCountAttr = (Attribute)s.getAttributeSet().get("pageCount");
                // A single spec with pageCount "0" turns the count check off for every selected
                // spec.
                if ("0".equals(pageCountAttr.getValue())) {
                    pageCountDefined = true;
                }
                Product product = s.getParentVariation().getParentProduct();
                // Once any selected product has noCover, coverPageCount stays 1 for the rest of
                // the loop.
                if (AttributeUtils.getAttributeValueAsBoolean(product.getAttributeSet(), "noCover")) {
                    coverPageCount = 1;
                }
                
            }
            if (!pageCountDefined) {
                PageNumberPair lastPNP = PageNumberPair.getPageNumberPair(lastFile.getFile().getName());
                // Integer division is used: a last left page of 20 or 21 with 2 cover pages
                // expects 12 files, so 11 files is a mismatch.
                if ((lastPNP.getLeftPageNumber() / 2) + coverPageCount != fileList.length) {
                    PageNumberPair firstPNP = PageNumberPair.getPageNumberPair(firstFile.getFile().getName());
                    // Both branches fail; the first file's page numbers decide which detail is
                    // reported.
                    if (firstPNP.getLeftPageNumber() == 0 && firstPNP.getRightPageNumber() == 0) {
                        result.setResult(false);
                        result.setResultDetail(DataCheckResult.InvalidImageFileCount);
                        return result;
                    }
                    result.setResult(false);
                    result.setResultDetail(DataCheckResult.NoExistCoverImage);
                    return result;
                }
            }
        }
        result.setResult(true);
        result.setResultDetail(DataCheckResult.Ok);
        return result;
    }
}
