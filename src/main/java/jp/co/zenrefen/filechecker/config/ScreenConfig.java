/*
 * Loads the bundled screen definition XML from the classpath into a LanguageSet and returns
 * per-locale Language objects from it. Digester rules map language, screen and alert elements, and
 * their attribute and item children, onto element classes, and each is added to its parent with an
 * add method. load must run before getLanguage, because languageSet stays null until then.
 */
package jp.co.zenrefen.filechecker.config;

import jp.co.zenrefen.filechecker.config.element.Attribute;
import jp.co.zenrefen.filechecker.config.element.Item;
import jp.co.zenrefen.filechecker.config.element.LanguageSet;
import jp.co.zenrefen.filechecker.config.element.screeen.Alert;
import jp.co.zenrefen.filechecker.config.element.screeen.Language;
import jp.co.zenrefen.filechecker.config.element.screeen.Screen;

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
				LanguageSet.class);
		// Each language element is created and filled from its XML attributes, then added to the
		// LanguageSet by addLanguage when the element ends.
		digester.addObjectCreate(
				"screenConfig/languageSet/language",
				Language.class);
		digester.addSetProperties(
				"screenConfig/languageSet/language");
		digester.addSetNext(
				"screenConfig/languageSet/language",
				"addLanguage");
		digester.addObjectCreate(
				"screenConfig/languageSet/language/screenSet/screen",
				Screen.class);
		digester.addSetProperties(
				"screenConfig/languageSet/language/screenSet/screen");
		digester.addSetNext(
				"screenConfig/languageSet/language/screenSet/screen",
				"addScreen");
		// addAttribute is called on whatever object sits just below the attribute on the Digester
		// stack. The same rule shape therefore attaches attributes to a Screen here, to an Item at
		// the item level and to an Alert further down.
		digester.addObjectCreate(
				"screenConfig/languageSet/language/screenSet/screen/attributeSet/attribute",
				Attribute.class);
		digester.addSetProperties(
				"screenConfig/languageSet/language/screenSet/screen/attributeSet/attribute");
		digester.addSetNext(
				"screenConfig/languageSet/language/screenSet/screen/attributeSet/attribute",
				"addAttribute");
		// Items under a screen and items under an alert both go through addItem on their immediate
		// parent.
		digester.addObjectCreate(
				"screenConfig/languageSet/language/screenSet/screen/itemSet/item",
				Item.class);
		digester.addSetProperties(
				"screenConfig/languageSet/language/screenSet/screen/itemSet/item");
		digester.addSetNext(
				"screenConfig/languageSet/language/screenSet/screen/itemSet/item",
				"addItem");
		digester.addObjectCreate(
				"screenConfig/languageSet/language/screenSet/screen/itemSet/item/attributeSet/attribute",
				Attribute.class);
		digester.addSetProperties(
				"screenConfig/languageSet/language/screenSet/screen/itemSet/item/attributeSet/attribute");
		digester.addSetNext(
				"screenConfig/languageSet/language/screenSet/screen/itemSet/item/attributeSet/attribute",
				"addAttribute");
		// Alerts are siblings of screenSet inside a language, so each Language receives its alerts
		// through addAlert, separately from its screens.
		digester.addObjectCreate(
				"screenConfig/languageSet/language/alertSet/alert",
				Alert.class);
		digester.addSetProperties(
				"screenConfig/languageSet/language/alertSet/alert");
		digester.addSetNext(
				"screenConfig/languageSet/language/alertSet/alert",
				"addAlert");
		digester.addObjectCreate(
				"screenConfig/languageSet/language/alertSet/alert/attributeSet/attribute",
				Attribute.class);
		digester.addSetProperties(
				"screenConfig/languageSet/language/alertSet/alert/attributeSet/attribute");
		digester.addSetNext(
				"screenConfig/languageSet/language/alertSet/alert/attributeSet/attribute",
				"addAttribute");
		digester.addObjectCreate(
				"screenConfig/languageSet/language/alertSet/alert/itemSet/item",
				Item.class);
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
		// Looks up the language by locale name, such as "ja". The result is whatever the language
		// map holds for that key, cast to Language.
		return (Language) this.languageSet.getLanguageMap().get(localeName);
	}


}
