/*
 * Checks the page sizes of the submitted content files against each selected product spec, and
 * succeeds when at least one spec fits. check() walks the specs supplied by the parent
 * DataChecker. For each spec it picks two groups from the parent's content file list, a spread
 * group (cover and back) and a body group, according to the product's noCover, mountType and
 * page1Start attributes, and runs checkPageSize on each group. checkPageSize first requires the
 * files in a group to agree with each other within ERROR_RANGE, then requires them to match the
 * spec's drawing size within that same range. Specs that fail are dropped, and an error is chosen
 * for the result only when no spec is left.
 */
package jp.co.zenrefen.filechecker.datacheck.checker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.config.element.product.Product;
import jp.co.zenrefen.filechecker.config.element.product.Spec;
import jp.co.zenrefen.filechecker.constants.ApplicationConstants;
import jp.co.zenrefen.filechecker.constants.DataCheckResult;
import jp.co.zenrefen.filechecker.constants.PageSize;
import jp.co.zenrefen.filechecker.datacheck.CheckFileInfo;
import jp.co.zenrefen.filechecker.datacheck.CheckResult;
import jp.co.zenrefen.filechecker.datacheck.Checker;
import jp.co.zenrefen.filechecker.datacheck.DataChecker;
import jp.co.zenrefen.filechecker.util.AttributeUtils;

/**
 * ページサイズチェック
 */
public class PageSizeChecker
  implements Checker {

  /**
   * Tolerance used both for the spread of sizes inside one group and for the distance from the
   * spec size, in the units returned by CheckFileInfo.getWidth/getHeight and
   * Spec.getXSize/getYSize.
   */
  private static final BigDecimal ERROR_RANGE = new BigDecimal(3);
  private DataChecker  parentDataChecker;

  public PageSizeChecker(DataChecker parent) {
    parentDataChecker = parent;
    this.initialize();
  }

  protected void initialize() {
  }

  public CheckResult check() {
    CheckResult result    = new CheckResult();
    // The result starts as false/Uncheck, so if an exception goes to the system error handler, the
    // caller still receives a non-OK result.
    result.setResult(false);
    result.setResultDetail(DataCheckResult.Uncheck);

    // Copies the selected specs into a mutable list so that failing specs can be removed; an empty
    // selection skips the loop and ends in OtherError.
    List specList = new ArrayList();
    for(int i = 0; i < parentDataChecker.getSelectedProductSpec().length; i++){
      specList.add(parentDataChecker.getSelectedProductSpec()[i]);
    }

    try {
      CheckResult lastCoverErrorCheckResult    = null;
      CheckResult lastContentsErrorCheckResult = null;
      // Iterates from the end so that remove(specIndex) only shifts entries that were already
      // visited.
      for(int specIndex = specList.size()-1; specIndex >= 0; specIndex--){
        Spec spec                 = (Spec)specList.get(specIndex);
        /**
         * 商品に対する属性の処理
         */
        Product product      = spec.getParentVariation().getParentProduct();
        boolean isNoCoverProduct = false; // 表紙のない商品
        boolean isMountType = false; // 貼込み形式の商品
        boolean isPage1Start = false;// ページ番号１開始の商品
        // The attributes are read again for every spec, because each spec reaches its product
        // through its own variation.
        if (AttributeUtils.getAttributeValueAsBoolean(product.getAttributeSet(),"noCover"))
          isNoCoverProduct = true;

        if (AttributeUtils.getAttributeValueAsBoolean(product.getAttributeSet(),"mountType"))
          isMountType = true;

        if (AttributeUtils.getAttributeValueAsBoolean(product.getAttributeSet(),"page1Start"))
          isPage1Start = true;

        CheckFileInfo[] fileList = parentDataChecker.getContentFileInfoList();

        // 見開き
        List checkTargetList = new ArrayList();
        CheckResult coverCheckResult = null;
        // The spread check needs more than two files and no page-1 start. It covers index 1
        // (skipped when there is no cover) and the last file, checked against the half drawing
        // size; with six files and a cover, files 1 and 5 are checked here.
        if(fileList.length > 2 && !isPage1Start){ // 見開きを含む場合のチェック対象ファイルを絞り込む
          // 表紙を持つ
          if(!isNoCoverProduct)
            checkTargetList.add(fileList[1]);// 表紙
          checkTargetList.add(fileList[fileList.length-1]);// 裏側
          coverCheckResult = checkPageSize(checkTargetList, PageSize.BodyDrawHalf, spec);
        }
        // Cleared so the body group reuses the list; coverCheckResult stays null when the spread
        // check was skipped, and null counts as passing below.
        checkTargetList.clear();
        // 本文
        if(isMountType){
          // 最後のページまで検査
          for(int i = 1; i < fileList.length; i++)checkTargetList.add(fileList[i]);
        }else if(!isNoCoverProduct){
          // With six files and a cover, page1Start checks files 1 to 5; otherwise files 2 to 4 are
          // checked, leaving 1 and 5 to the spread check.
          if(isPage1Start){
            // 表紙を持つ＆ページ番号１開始
            for(int i = 1; i < fileList.length; i++)checkTargetList.add(fileList[i]);
          }else{
            // 表紙を持つ(＋見開きあり)
            for(int i = 2; i < fileList.length-1; i++)checkTargetList.add(fileList[i]);
          }
        }else{
          // Without a cover, index 0 is included: page1Start checks every file, otherwise files 1
          // up to the second-to-last are checked; with exactly two files that range is empty.
          if(isPage1Start){
            // 表紙を持たない＆ページ番号１開始
            for(int i = 0; i < fileList.length; i++)checkTargetList.add(fileList[i]);
          }else{
            // 表紙を持たない(＋見開きあり)
            for(int i = 1; i < fileList.length-1; i++)checkTargetList.add(fileList[i]);
          }
        }
        CheckResult contentsCheckResult = checkPageSize(checkTargetList, PageSize.BodyDraw, spec);

        // For one spec, a body failure takes precedence over a spread failure; either way the spec
        // is removed and its result kept as the latest error of that kind.
        if(!contentsCheckResult.getResult()){
          specList.remove(specIndex);
          lastContentsErrorCheckResult = contentsCheckResult;
        } else if (coverCheckResult != null && !coverCheckResult.getResult()){
          specList.remove(specIndex);
          lastCoverErrorCheckResult = coverCheckResult;
        }
      }

      // An empty list here means every spec failed. Because the loop runs backward, each kept
      // error belongs to the lowest-index spec that failed that way, and a body error is reported
      // before a spread error.
      if(specList.size() == 0 && lastContentsErrorCheckResult != null && !lastContentsErrorCheckResult.getResult()){
        return lastContentsErrorCheckResult;
      }else if(specList.size() == 0 && lastCoverErrorCheckResult != null && !lastCoverErrorCheckResult.getResult()){
        return lastCoverErrorCheckResult;
      }else if(specList.size() == 0){
        result.setResult(      false);
        result.setResultDetail(DataCheckResult.OtherError);
        return result;
      }

      // At least one spec passed both checks.
      result.setResult(      true);
      result.setResultDetail(DataCheckResult.Ok);
    }
    catch (Exception e) {
      Application.getInstance().systemErrorHandler(e);
    }

    return result;
  }

  /**
   * 対象ファイルのページサイズをチェックする
   *
   * @param checkTargetList チェック対象ファイル
   * @param pageSize ページ種別
   * @param spec 商品仕様
   * @return チェック結果
   */
  public CheckResult checkPageSize(List checkTargetList, int pageSize, Spec spec){
    CheckResult result    = new CheckResult();
    result.setResult(false);
    result.setResultDetail(DataCheckResult.Uncheck);
    int lastCheckResult = DataCheckResult.Uncheck;

    // 入稿公差チェック(checkTarget内)
    BigDecimal minWidth       = new BigDecimal(Double.MAX_VALUE); // 入稿データ内最小幅
    BigDecimal maxWidth       = ApplicationConstants.BIG_DECIMAL_ZERO; // 入稿データ内最大幅
    BigDecimal minHeight      = new BigDecimal(Double.MAX_VALUE); // 入稿データ内最小高さ
    BigDecimal maxHeight      = ApplicationConstants.BIG_DECIMAL_ZERO; // 入稿データ内最大高さ

    for (int ii = 0; ii < checkTargetList.size(); ii++) {
      CheckFileInfo checkFileInfo = (CheckFileInfo)checkTargetList.get(ii);
      BigDecimal width       = checkFileInfo.getWidth();
      if(minWidth.compareTo(width) > 0)  minWidth = width;
      if(maxWidth.compareTo(width) < 0)  maxWidth = width;

      BigDecimal height      = checkFileInfo.getHeight();
      if(minHeight.compareTo(height) > 0)  minHeight = height;
      if(maxHeight.compareTo(height) < 0)  maxHeight = height;
    }

    // Group consistency comes first: widths 510 and 514 differ by 4, which is more than 3, so the
    // result is SizeMismatchContents before the spec is consulted.
    if(maxWidth.subtract(minWidth).compareTo(ERROR_RANGE) > 0 ||
       maxHeight.subtract(minHeight).compareTo(ERROR_RANGE) > 0){
      lastCheckResult = DataCheckResult.SizeMismatchContents;
      result.setResult(      false);
      result.setResultDetail(lastCheckResult);
      return result;
    }

    // チェック
    BigDecimal drawWidth  = Spec.getXSize(               spec, pageSize);
    BigDecimal drawHeight = Spec.getYSize(               spec, pageSize);
    // Every file must lie within draw size ± 3, checked through the group's min and max: with
    // drawWidth 515, widths from 512 to 518 pass, while 519 gives SizeMismatchCoverAndContents.
    if(!(minWidth.compareTo(drawWidth.subtract(ERROR_RANGE)) >= 0 && drawWidth.add(ERROR_RANGE).compareTo(maxWidth) >= 0 &&
         minHeight.compareTo(drawHeight.subtract(ERROR_RANGE)) >= 0 && drawHeight.add(ERROR_RANGE).compareTo(maxHeight) >= 0)){
      lastCheckResult = DataCheckResult.SizeMismatchCoverAndContents;
      result.setResult(      false);
      result.setResultDetail(lastCheckResult);
      return result;
    }
    result.setResult(      true);
    result.setResultDetail(DataCheckResult.Ok);
    return result;
  }
}
