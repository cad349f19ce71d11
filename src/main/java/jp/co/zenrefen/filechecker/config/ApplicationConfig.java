package jp.co.zenrefen.filechecker.config;

/**
 * 設定を管理するクラス
 */
public class ApplicationConfig {

	/** ユーザー設定 */
	private UserConfig userConfig = null;

	/** スクリーン設定 */
	private ScreenConfig screenConfig = null;

	/** プロダクト設定 */
	private ProductConfig productConfig = null;

	/** バージョン設定 */
	private VersionConfig versionConfig = null;


	/**
	 * Application Configクラスのコンストラクタ
	 */
	public ApplicationConfig() {
		this.initialize();
	}

	/**
	 * 初期化処理を行います。
	 */
	protected void initialize() {
		// ユーザー設定
		this.userConfig = new UserConfig();

		// スクリーン設定
		this.screenConfig = new ScreenConfig();

		// プロダクト設定
		this.productConfig = new ProductConfig();

		// バージョン設定
		this.versionConfig = new VersionConfig();

	}

	/**
	 * 設定値を読み込みます。
	 * @throws Exception
	 */
	public void load() throws Exception {
		// ユーザー設定読み込み
		this.userConfig.load();

		// スクリーン設定読み込み
		this.screenConfig.load();

		// プロダクト設定読み込み
		this.productConfig.load();

		// バージョン設定読み込み
		this.versionConfig.load();
	}

	/**
	 * ユーザー設定を保存します。
	 * @throws Exception
	 */
	public void save() throws Exception {
		this.userConfig.save();
	}

	/**
	 * ユーザー設定を取得します。
	 * @return ユーザー設定
	 */
	public UserConfig getUserConfig() {
		return userConfig;
	}

	/**
	 * スクリーン設定を取得する
	 * @return スクリーン設定
	 */
	public ScreenConfig getScreenConfig() {
		return screenConfig;
	}

	/**
	 * プロダクト設定を取得する
	 * @return プロダクト設定
	 */
	public ProductConfig getProductConfig() {
		return productConfig;
	}

	public VersionConfig getVersionConfig() {
		return versionConfig;
	}

}
