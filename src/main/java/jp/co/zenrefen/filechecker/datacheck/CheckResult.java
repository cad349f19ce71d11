package jp.co.zenrefen.filechecker.datacheck;

import java.util.HashMap;
import java.util.Map;

import jp.co.zenrefen.filechecker.config.element.product.Spec;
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
		resultMessageIdMap.put(new Integer(1000), "message.error.201");
		resultMessageIdMap.put(new Integer(1100), "message.error.201");
		resultMessageIdMap.put(new Integer(1200), "message.error.202");
		resultMessageIdMap.put(new Integer(1300), "message.error.203");
		resultMessageIdMap.put(new Integer(1400), "message.error.204");
		resultMessageIdMap.put(new Integer(1500), "message.error.205");
		resultMessageIdMap.put(new Integer(1600), "message.error.206");
		resultMessageIdMap.put(new Integer(1700), "message.error.207");
		resultMessageIdMap.put(new Integer(1800), "message.error.208");
		resultMessageIdMap.put(new Integer(1900), "message.error.209");
		resultMessageIdMap.put(new Integer(2000), "message.error.210");
		resultMessageIdMap.put(new Integer(2100), "message.error.211");
		resultMessageIdMap.put(new Integer(2200), "message.error.212");
		resultMessageIdMap.put(new Integer(2300), "message.error.213");
		resultMessageIdMap.put(new Integer(2400), "message.error.214");
		resultMessageIdMap.put(new Integer(2500), "message.error.215");
		resultMessageIdMap.put(new Integer(2600), "message.error.216");
		resultMessageIdMap.put(new Integer(2700), "message.error.217");
		resultMessageIdMap.put(new Integer(2800), "message.error.218");
		resultMessageIdMap.put(new Integer(2900), "message.error.219");
		resultMessageIdMap.put(new Integer(3000), "message.error.220");
		resultMessageIdMap.put(new Integer(3100), "message.error.221");
		resultMessageIdMap.put(new Integer(3200), "message.error.222");
		
		resultMessageIdMap.put(new Integer(3300), "message.error.230");
		resultMessageIdMap.put(new Integer(3400), "message.error.231");
		resultMessageIdMap.put(new Integer(3500), "message.error.232");
		resultMessageIdMap.put(new Integer(3600), "message.error.233");
		resultMessageIdMap.put(new Integer(3700), "message.error.234");
		resultMessageIdMap.put(new Integer(3800), "message.error.235");
		resultMessageIdMap.put(new Integer(3900), "message.error.236");
		resultMessageIdMap.put(new Integer(4000), "message.error.237");
		resultMessageIdMap.put(new Integer(4100), "message.error.238");
		resultMessageIdMap.put(new Integer(4200), "message.error.239");
		resultMessageIdMap.put(new Integer(4300), "message.error.240");
		resultMessageIdMap.put(new Integer(4400), "message.error.241");
	}
	
	/**
	 * コンストラクタ
	 */
	public CheckResult() {
		this.initialize();
	}
	
	/**
	 * 初期化
	 */
	protected void initialize() {
		this.result = false;
		this.resultDetail = -1;
		this.detectedSpecList = null;
	}
	
	public boolean getResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public int getResultDetail() {
		return resultDetail;
	}

	public void setResultDetail(int resultDetail) {
		this.resultDetail = resultDetail;
	}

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
		String messageId = (String)resultMessageIdMap.get(new Integer(this.getResultDetail()));
		if (!StringUtils.isBlank(messageId)) {
			result = ApplicationUtils.getMessage(messageId);
		}
		return result;
	}
}
