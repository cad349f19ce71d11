/*
 * Holds the user's ID, name, telephone number, activation code and locale, and moves them to and
 * from the Java Preferences node for this class's package. load and save use the same keys. Locale
 * handling depends on the application package: the Japanese package always uses ja, and the Global
 * package reads a stored locale that defaults to en. getArea derives an area string from the
 * package and the activation code.
 */
package jp.co.zenrefen.filechecker.config;

import java.io.Serializable;
import java.util.prefs.Preferences;

import jp.co.zenrefen.filechecker.Application;
import jp.co.zenrefen.filechecker.constants.ApplicationPackage;

import org.apache.commons.lang.StringUtils;

/**
 * User Config.
 */
public class UserConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These keys are shared by load and save; renaming one leaves values stored under the old key
	 * unread.
	 */
	private static final String KEY_USER_ID = "userId";
	private static final String KEY_USER_NAME = "userName";
	private static final String KEY_TELEPHONE_NUMBER = "telephoneNumber";
	private static final String KEY_ACTIVATION_CODE = "activationCode";
	private static final String KEY_LOCALE_NAME = "localeName";
	
	/** ユーザーID */
	private String userId;

	/** ユーザー名 */
	private String userName;

	/** 電話番号 */
	private String telephoneNumber;

	/** アクティベーションコード */
	private String activationCode;

	/** ロケール名 */
	private String localeName;

	/**
	 * User Configクラスのコンストラクタ
	 */
	public UserConfig() {
		this.initialize();
	}

	/**
	 * 初期処理
	 */
	protected void initialize() {
		this.userId = "";
		this.userName = "";
		this.telephoneNumber = "";
		this.activationCode = "";
		// A package code other than Japanese or Global leaves this default in place, because
		// load's default branch does not touch localeName.
		this.localeName = "ja";
	}

	/**
	 * ユーザー設定を読み込みます。
	 */
	public void load() {

		// Values missing from the node read back as empty strings.
		Preferences preferences = Preferences.userNodeForPackage(this.getClass());

		// ユーザーID
		this.userId = preferences.get(KEY_USER_ID, "");

		// ユーザー名
		this.userName = preferences.get(KEY_USER_NAME, "");

		// 電話番号
		this.telephoneNumber = preferences.get(KEY_TELEPHONE_NUMBER, "");

		// アクティベーションコード
		this.activationCode = preferences.get(KEY_ACTIVATION_CODE, "");

		// ロケール名
		switch (Application.getInstance().getContext().getApplicationPackage()) {
		case ApplicationPackage.Japanese:
			this.localeName = "ja";
			break;
			
		case ApplicationPackage.Global:
			this.localeName = preferences.get(KEY_LOCALE_NAME, "en");

			break;

		default:
			break;
		}

	}

	/**
	 * ユーザー設定を保存します。
	 */
	public void save() {

		Preferences preferences = Preferences.userNodeForPackage(this.getClass());

		// ユーザーID
		preferences.put(KEY_USER_ID, this.userId);

		// ユーザー名
		preferences.put(KEY_USER_NAME, this.userName);

		// 電話番号
		preferences.put(KEY_TELEPHONE_NUMBER, this.telephoneNumber);

		// アクティベーションコード
		preferences.put(KEY_ACTIVATION_CODE, this.activationCode);

		// ロケール名
		// 日本語の場合はパラメータとして付加しない。
		if (!this.localeName.equals("ja")) {
			// Written only for locales other than ja, so a ja setting is not stored. The Japanese
			// package sets ja in load regardless.
			preferences.put(KEY_LOCALE_NAME, this.localeName);
		}

	}

	/**
	 * ユーザーIDを取得します。
	 * @return ユーザーID
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * ユーザーIDを設定します。
	 * @param userId ユーザーID
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * ユーザー名を取得します。
	 * @return ユーザー名
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * ユーザー名を設定します。
	 * @param userName ユーザー名
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * 電話番号を取得します。
	 * @return 電話番号
	 */
	public String getTelephoneNumber() {
		return telephoneNumber;
	}

	/**
	 * 電話番号を設定します。
	 * @param telephoneNumber 電話番号
	 */
	public void setTelephoneNumber(String telephoneNumber) {
		this.telephoneNumber = telephoneNumber;
	}

	/**
	 * アクティベーションコードを取得します。
	 * @return アクティベーションコード
	 */
	public String getActivationCode() {
		return activationCode;
	}

	/**
	 * アクティベーションコードを設定します。
	 * @param activationCode アクティベーションコード
	 */
	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

	/**
	 * ロケール名を取得します。
	 * @return ロケール名
	 */
	public String getLocaleName() {
		return localeName;
	}

	/**
	 * ロケール名を設定します。
	 * @param localeName ロケール名
	 */
	public void setLocaleName(String localeName) {
		this.localeName = localeName;
	}
	
	/**
	 * エリアを取得
	 * @return エリア
	 */
	public String getArea() {
		String result = "";
		
		switch (Application.getInstance().getContext().getApplicationPackage()) {
		case ApplicationPackage.Japanese:	// 日本版
			result = "jp";
			break;
		case ApplicationPackage.Global:	// GL版
			// A Global activation code longer than two characters gives its first two characters:
			// "ABC123" gives "AB". A blank or two-character code leaves the area empty.
			if (!StringUtils.isBlank(this.activationCode) && this.activationCode.length() > 2) {
				result = this.activationCode.substring(0, 2);
			}
			break;

		// Any other package code returns an empty area.
		default:
			break;
		}
		
		return result;
	}

}
