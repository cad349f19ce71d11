package jp.co.zenrefen.filechecker.config;

import jp.co.zenrefen.filechecker.config.element.LanguageSet;
import jp.co.zenrefen.filechecker.config.element.screeen.Language;

import org.apache.commons.digester.Digester;

/**
 * 設定を管理するクラス
 */
public class ScreenConfig {

	/** 言語設定 */
	private LanguageSet languageSet = null;

	/**
	 * Screen Configクラスのコンストラクタ
	 */
	public ScreenConfig() {
		this.initialize();
	}

	/**
	 * 初期化処理を行います。
	 */
	protected void initialize() {
		this.languageSet = null;
	}

	/**
	 * 設定値を読み込みます。
	 * @throws Exception
	 */
	public void load() throws Exception {

		// 設定値取得
		Digester digester = new Digester();

		// 設定
		digester.addObjectCreate(
				"screenConfig/languageSet",
				languageSetClass == null ? (languageSetClass = classForName("jp.co.zenrefen.filechecker.config.element.LanguageSet")) : languageSetClass);
		digester.addObjectCreate(
				"screenConfig/languageSet/language",
				languageClass == null ? (languageClass = classForName("jp.co.zenrefen.filechecker.config.element.screeen.Language")) : languageClass);
		digester.addSetProperties(
				"screenConfig/languageSet/language");
		digester.addSetNext(
				"screenConfig/languageSet/language",
				"addLanguage");
		digester.addObjectCreate(
				"screenConfig/languageSet/language/screenSet/screen",
				screenClass == null ? (screenClass = classForName("jp.co.zenrefen.filechecker.config.element.screeen.Screen")) : screenClass);
		digester.addSetProperties(
				"screenConfig/languageSet/language/screenSet/screen");
		digester.addSetNext(
				"screenConfig/languageSet/language/screenSet/screen",
				"addScreen");
		digester.addObjectCreate(
				"screenConfig/languageSet/language/screenSet/screen/attributeSet/attribute",
				attributeClass == null ? (attributeClass = classForName("jp.co.zenrefen.filechecker.config.element.Attribute")) : attributeClass);
		digester.addSetProperties(
				"screenConfig/languageSet/language/screenSet/screen/attributeSet/attribute");
		digester.addSetNext(
				"screenConfig/languageSet/language/screenSet/screen/attributeSet/attribute",
				"addAttribute");
		digester.addObjectCreate(
				"screenConfig/languageSet/language/screenSet/screen/itemSet/item",
				itemClass == null ? (itemClass = classForName("jp.co.zenrefen.filechecker.config.element.Item")) : itemClass);
		digester.addSetProperties(
				"screenConfig/languageSet/language/screenSet/screen/itemSet/item");
		digester.addSetNext(
				"screenConfig/languageSet/language/screenSet/screen/itemSet/item",
				"addItem");
		digester.addObjectCreate(
				"screenConfig/languageSet/language/screenSet/screen/itemSet/item/attributeSet/attribute",
				attributeClass == null ? (attributeClass = classForName("jp.co.zenrefen.filechecker.config.element.Attribute")) : attributeClass);
		digester.addSetProperties(
				"screenConfig/languageSet/language/screenSet/screen/itemSet/item/attributeSet/attribute");
		digester.addSetNext(
				"screenConfig/languageSet/language/screenSet/screen/itemSet/item/attributeSet/attribute",
				"addAttribute");
		digester.addObjectCreate(
				"screenConfig/languageSet/language/alertSet/alert",
				alertClass == null ? (alertClass = classForName("jp.co.zenrefen.filechecker.config.element.screeen.Alert")) : alertClass);
		digester.addSetProperties(
				"screenConfig/languageSet/language/alertSet/alert");
		digester.addSetNext(
				"screenConfig/languageSet/language/alertSet/alert",
				"addAlert");
		digester.addObjectCreate(
				"screenConfig/languageSet/language/alertSet/alert/attributeSet/attribute",
				attributeClass == null ? (attributeClass = classForName("jp.co.zenrefen.filechecker.config.element.Attribute")) : attributeClass);
		digester.addSetProperties(
				"screenConfig/languageSet/language/alertSet/alert/attributeSet/attribute");
		digester.addSetNext(
				"screenConfig/languageSet/language/alertSet/alert/attributeSet/attribute",
				"addAttribute");
		digester.addObjectCreate(
				"screenConfig/languageSet/language/alertSet/alert/itemSet/item",
				itemClass == null ? (itemClass = classForName("jp.co.zenrefen.filechecker.config.element.Item")) : itemClass);
		digester.addSetProperties(
				"screenConfig/languageSet/language/alertSet/alert/itemSet/item");
		digester.addSetNext(
				"screenConfig/languageSet/language/alertSet/alert/itemSet/item",
				"addItem");

		// 読み込み
		this.languageSet = (LanguageSet) digester.parse(this.getClass().getResourceAsStream("/jp/co/zenrefen/filechecker/resources/filechecker30_screen.xml"));

	}

	/**
	 * 言語設定を取得する
	 */
	public Language getLanguage(String localeName) {
		return (Language) this.languageSet.getLanguageMap().get(localeName);
	}

	static Class languageSetClass;
	static Class languageClass;
	static Class screenClass;
	static Class attributeClass;
	static Class itemClass;
	static Class alertClass;
	static Class classForName(String className) {

		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}

	}


}
