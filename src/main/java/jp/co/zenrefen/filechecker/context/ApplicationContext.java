/*
 * Keeps per-run settings in one mutable object: the package type passed in or defaulted, a freshly
 * built configuration, a startup mode, file and directory names and a matched product identifier.
 * Construction runs initialize, which sets every field and then detects the operating system, so
 * an instance is only created on Windows or Mac OS X.
 */
package jp.co.zenrefen.filechecker.context;

import jp.co.zenrefen.filechecker.config.ApplicationConfig;
import jp.co.zenrefen.filechecker.constants.ApplicationPackage;
import jp.co.zenrefen.filechecker.constants.StartupMode;
import jp.co.zenrefen.filechecker.exception.ApplicationException;

/**
 * アプリケーションコンテキスト<br>
 */
public class ApplicationContext {
	
	/** アプリケーション設定情報オブジェクト */
	private ApplicationConfig config = null;
	/** アプリケーションパッケージ */
	private int applicationPackage;
	/** 起動時の画面遷移モード */
	private int startupMode;
	/** 自動操作指示書ファイル名 */
	private String autoDriveInstructionFileName;
	/** ターゲットディレクトリ名 */
	private String targetDirectoryName;
	/** 実行環境のプラットフォーム */
	private String platformName;
	/** チェック処理で該当したマニュアル記載の製品識別子 */
	private String madeByIdentifier;
	
	/**
	 * コンストラクタ
	 */
	public ApplicationContext() {
		// With no argument the Japanese package is used.
		this.initialize(ApplicationPackage.Japanese);
	}

	/**
	 * コンストラクタ
	 * @param applicationPackage アプリケーションパッケージ
	 */
	public ApplicationContext(final int applicationPackage) {
		this.initialize(applicationPackage);
	}

	/**
	 * 初期化
	 * @param applicationPackage アプリケーションパッケージ
	 */
	protected void initialize(final int applicationPackage) {
		this.applicationPackage = applicationPackage;
		this.config = new ApplicationConfig();
		// The startup mode starts as UserSetting until setStartupMode changes it.
		this.startupMode = StartupMode.UserSetting;
		// Empty strings rather than null, so these getters return non-null text until a setter
		// stores null.
		this.autoDriveInstructionFileName = "";
		this.targetDirectoryName = "";
		this.madeByIdentifier = "";
		// Platform detection runs last, so on any other OS the ApplicationException it throws
		// aborts construction after the other fields were already set.
		this.decisionPlatform();
	}
	
	/**
	 * 実行プラットフォーム決定
	 */
	private void decisionPlatform() {
		// Lower-casing lets names such as "Windows 10" or "Mac OS X" match by prefix.
		String osName = System.getProperty("os.name").toLowerCase();
		if(osName.startsWith("windows")) {
			this.platformName = "windows";
		}
		else if(osName.startsWith("mac os x")) {
			this.platformName = "mac os x";
		}
		else {
			throw new ApplicationException("message.error.004");
		}
	}
	
	public ApplicationConfig getConfig() {
		return config;
	}

	public int getApplicationPackage() {
		return applicationPackage;
	}

	public int getStartupMode() {
		return startupMode;
	}

	public void setStartupMode(int startupMode) {
		this.startupMode = startupMode;
	}

	public String getAutoDriveInstructionFileName() {
		return autoDriveInstructionFileName;
	}

	public void setAutoDriveInstructionFileName(String autoDriveInstructionFileName) {
		this.autoDriveInstructionFileName = autoDriveInstructionFileName;
	}

	public String getTargetDirectoryName() {
		return targetDirectoryName;
	}

	public void setTargetDirectoryName(String targetDirectoryName) {
		this.targetDirectoryName = targetDirectoryName;
	}

	public String getPlatformName() {
		return platformName;
	}

	public String getMadeByIdentifier() {
		return madeByIdentifier;
	}

	public void setMadeByIdentifier(String madeByIdentifier) {
		this.madeByIdentifier = madeByIdentifier;
	}

}
