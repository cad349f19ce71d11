/*
 * Parses an auto-drive XML file chosen by the caller into a ParameterSetMap with Commons Digester.
 * Each parameterSet element becomes a ParameterSet added to the root. Parameter elements under its
 * three container elements are added through separate methods, so the container decides which list
 * a parameter joins. getParameterSetMap returns null until load has succeeded.
 */
package jp.co.zenrefen.filechecker.config;

import java.io.File;

import jp.co.zenrefen.filechecker.config.element.autodrive.Parameter;
import jp.co.zenrefen.filechecker.config.element.autodrive.ParameterSet;
import jp.co.zenrefen.filechecker.config.element.autodrive.ParameterSetMap;

import org.apache.commons.digester.Digester;

/**
 * 自動運転設定を管理するクラス
 */
public class AutoDriveConfig {

	/** 自動運転設定 */
	private ParameterSetMap parameterSetMap = null;

	/**
	 * 自動運転設定クラスのコンストラクタ
	 */
	public AutoDriveConfig() {
		this.initialize();
	}

	/**
	 * 初期化処理を行います。
	 */
	protected void initialize() {
		this.parameterSetMap = null;
	}

	/**
	 * 設定値を読み込みます。
	 * @throws Exception
	 */
	public void load(final File file) throws Exception {

		// 設定値取得
		Digester digester = new Digester();
		// 外部エンティティを解決しない
		digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
		digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		// 設定
		digester.addObjectCreate(
				"autoDriveConfig",
				ParameterSetMap.class);
		// Each parameterSet is created when its element opens and gets its XML attributes through
		// matching setters. When the element closes, it is passed to addParameterSet on the
		// enclosing ParameterSetMap.
		digester.addObjectCreate(
				"autoDriveConfig/parameterSet",
				ParameterSet.class);
		digester.addSetProperties(
				"autoDriveConfig/parameterSet");
		digester.addSetNext(
				"autoDriveConfig/parameterSet",
				"addParameterSet");
		// The same Parameter class is used under all three containers and only the addSetNext
		// method differs. For example, a parameter inside outputParameters reaches
		// addOutputParameter.
		digester.addObjectCreate(
				"autoDriveConfig/parameterSet/commandLineParameters/parameter",
				Parameter.class);
		digester.addSetProperties(
				"autoDriveConfig/parameterSet/commandLineParameters/parameter");
		digester.addSetNext(
				"autoDriveConfig/parameterSet/commandLineParameters/parameter",
				"addCommandLineParameter");
		digester.addObjectCreate(
				"autoDriveConfig/parameterSet/orderOptionParameters/parameter",
				Parameter.class);
		digester.addSetProperties(
				"autoDriveConfig/parameterSet/orderOptionParameters/parameter");
		digester.addSetNext(
				"autoDriveConfig/parameterSet/orderOptionParameters/parameter",
				"addOrderOptionParameter");
		digester.addObjectCreate(
				"autoDriveConfig/parameterSet/outputParameters/parameter",
				Parameter.class);
		digester.addSetProperties(
				"autoDriveConfig/parameterSet/outputParameters/parameter");
		digester.addSetNext(
				"autoDriveConfig/parameterSet/outputParameters/parameter",
				"addOutputParameter");

		// 読み込み
		this.parameterSetMap = (ParameterSetMap) digester.parse(file);
	}

	/**
	 * 自動運転設定を取得します。
	 * @return 自動運転設定
	 */
	public ParameterSetMap getParameterSetMap() {
		return this.parameterSetMap;
	}


}
