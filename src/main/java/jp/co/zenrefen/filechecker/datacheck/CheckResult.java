/*
 * Holds the outcome of a data check: a pass flag, a detail code from DataCheckResult, the matched
 * specs and the checked file info. A static table built once when the class loads maps detail
 * codes to message IDs, and getErrorMessage turns the current detail code into display text
 * through that table and ApplicationUtils.getMessage. A new instance starts as failed with the
 * Uncheck detail until the checker stores results through the setters.
 */
package jp.co.zenrefen.filechecker.datacheck;

import java.util.HashMap;
import java.util.Map;

import jp.co.zenrefen.filechecker.config.element.product.Spec;
import jp.co.zenrefen.filechecker.constants.DataCheckResult;
import jp.co.zenrefen.filechecker.util.ApplicationUtils;

import org.apache.commons.lang.StringUtils;

/**
 * データチェック結果
 */
public class CheckResult {
	/** 結果詳細とメッセージIDのマッピング */
	private static Map resultMessageIdMap = new HashMap();
	/** チェック結果 true=OK false=NG */
	private boolean result;
	/** 結果詳細 */
	private int resultDetail;
	/** マッチしたSpec一覧 */
	private Spec[] detectedSpecList;
	/** チェックファイル情報配列 */
	private CheckFileInfo[] checkFileInfoList;
	static {
		// Keys are boxed Integer codes, so lookups must box the int too; NotDirectory and
		// NotExistsFile both map to message.error.201, so both cases show the same text.
		resultMessageIdMap.put(new Integer(DataCheckResult.NotDirectory), "message.error.201");
		resultMessageIdMap.put(new Integer(DataCheckResult.NotExistsFile), "message.error.201");
		resultMessageIdMap.put(new Integer(DataCheckResult.InvalidFileName), "message.error.202");
		resultMessageIdMap.put(new Integer(DataCheckResult.MixedPageDigit), "message.error.203");
		resultMessageIdMap.put(new Integer(DataCheckResult.NotExistsColorProfile), "message.error.204");
		resultMessageIdMap.put(new Integer(DataCheckResult.InvalidJpegImage), "message.error.205");
		resultMessageIdMap.put(new Integer(DataCheckResult.NoRGBColorProfile), "message.error.206");
		resultMessageIdMap.put(new Integer(DataCheckResult.NoSameColorProfile), "message.error.207");
		resultMessageIdMap.put(new Integer(DataCheckResult.InvalidProductCaseSize), "message.error.208");
		resultMessageIdMap.put(new Integer(DataCheckResult.InvalidProductCaseResolution), "message.error.209");
		resultMessageIdMap.put(new Integer(DataCheckResult.InvalidProductCoverSize), "message.error.210");
		resultMessageIdMap.put(new Integer(DataCheckResult.InvalidProductContentSize), "message.error.211");
		resultMessageIdMap.put(new Integer(DataCheckResult.InvalidImageFileCount), "message.error.212");
		resultMessageIdMap.put(new Integer(DataCheckResult.UnmatchCoverSizeAndContentSize), "message.error.213");
		resultMessageIdMap.put(new Integer(DataCheckResult.InvalidProductContentResolution), "message.error.214");
		resultMessageIdMap.put(new Integer(DataCheckResult.NoExistCoverImage), "message.error.215");
		resultMessageIdMap.put(new Integer(DataCheckResult.SizeMismatchContents), "message.error.216");
		resultMessageIdMap.put(new Integer(DataCheckResult.SizeMismatchCoverAndContents), "message.error.217");
		resultMessageIdMap.put(new Integer(DataCheckResult.NoExistCaseImage), "message.error.218");
		resultMessageIdMap.put(new Integer(DataCheckResult.InvalidRenderingIntent), "message.error.219");
		resultMessageIdMap.put(new Integer(DataCheckResult.NotExistsCoverImage), "message.error.220");
		resultMessageIdMap.put(new Integer(DataCheckResult.InvalidProductCoverResolution), "message.error.221");
		resultMessageIdMap.put(new Integer(DataCheckResult.OtherError), "message.error.222");
		
		// Codes for the additional back cover, front cover and vellum images follow, each group
		// covering a missing image, then file name, size and resolution errors, with IDs 230 to
		// 241.
		resultMessageIdMap.put(new Integer(DataCheckResult.NotExistsBackCoverImage), "message.error.230");
		resultMessageIdMap.put(new Integer(DataCheckResult.InvalidProductAdditionalBackCoverFileName), "message.error.231");
		resultMessageIdMap.put(new Integer(DataCheckResult.InvalidProductAdditionalBackCoverSize), "message.error.232");
		resultMessageIdMap.put(new Integer(DataCheckResult.InvalidProductAdditionalBackCoverResolution), "message.error.233");
		resultMessageIdMap.put(new Integer(DataCheckResult.NotExistsFrontCoverImage), "message.error.234");
		resultMessageIdMap.put(new Integer(DataCheckResult.InvalidProductAdditionalFrontCoverFileName), "message.error.235");
		resultMessageIdMap.put(new Integer(DataCheckResult.InvalidProductAdditionalFrontCoverSize), "message.error.236");
		resultMessageIdMap.put(new Integer(DataCheckResult.InvalidProductAdditionalFrontCoverResolution), "message.error.237");
		resultMessageIdMap.put(new Integer(DataCheckResult.NotExistsVellumImage), "message.error.238");
		resultMessageIdMap.put(new Integer(DataCheckResult.InvalidProductAdditionalVellumFileName), "message.error.239");
		resultMessageIdMap.put(new Integer(DataCheckResult.InvalidProductAdditionalVellumSize), "message.error.240");
		resultMessageIdMap.put(new Integer(DataCheckResult.InvalidProductAdditionalVellumResolution), "message.error.241");
	}
	
	/**
	 * コンストラクタ
	 */
	public CheckResult() {
		// The constructor only delegates to initialize, which is protected and so can be
		// overridden by a subclass.
		this.initialize();
	}
	
	/**
	 * 初期化
	 */
	protected void initialize() {
		// initialize marks the result as failed and unchecked and clears the matched specs;
		// checkFileInfoList is not set here, so it stays null until setCheckFileInfoList is
		// called.
		this.result = false;
		this.resultDetail = DataCheckResult.Uncheck;
		this.detectedSpecList = null;
	}
	
	public boolean getResult() {
		return result;
	}

	/**
	 * The pass flag and the detail code are separate fields, so setting one leaves the other
	 * unchanged and both must be set to describe a result.
	 */
	public void setResult(boolean result) {
		this.result = result;
	}

	public int getResultDetail() {
		return resultDetail;
	}

	public void setResultDetail(int resultDetail) {
		this.resultDetail = resultDetail;
	}

	/**
	 * Null until setDetectedSpecList stores the matched specs.
	 */
	public Spec[] getDetectedSpecList() {
		return detectedSpecList;
	}

	public void setDetectedSpecList(Spec[] detectedSpecList) {
		this.detectedSpecList = detectedSpecList;
	}

	public CheckFileInfo[] getCheckFileInfoList() {
		return checkFileInfoList;
	}

	public void setCheckFileInfoList(CheckFileInfo[] checkFileInfoList) {
		this.checkFileInfoList = checkFileInfoList;
	}

	/**
	 * 結果詳細からメッセージ文字列を取得する。
	 * @return メッセージ文字列
	 */
	public String getErrorMessage() {
		String result = "";
		// A detail code with no entry in the table yields null, which isBlank treats as blank, so
		// the method then returns the empty string without calling getMessage.
		String messageId = (String)resultMessageIdMap.get(new Integer(this.getResultDetail()));
		if (!StringUtils.isBlank(messageId)) {
			// For example, a detail of InvalidJpegImage looks up message.error.205 and returns the
			// text that ApplicationUtils.getMessage resolves for that ID.
			result = ApplicationUtils.getMessage(messageId);
		}
		return result;
	}
}
