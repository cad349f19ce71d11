/*
 * Holds what is known about one file under check: the file itself, flags marking pages the
 * application added for the body, back cover, front cover and vellum, the colour count, size in
 * millimetres, pixel counts, resolution, ICC profile and a colour description. The constructor
 * calls initialize for defaults, and plain getters and setters then read or replace each value
 * without validation.
 */
package jp.co.zenrefen.filechecker.datacheck;

import java.io.File;
import java.math.BigDecimal;

import jp.co.zenrefen.filechecker.constants.ApplicationConstants;

/**
 * チェックファイル情報
 */
public class CheckFileInfo {
	/** チェック対象ファイル */
	private File file;
	/** アプリケーションで追加されたページかどうかの判定　本文 true=アプリケーションで追加されたページ */
	private boolean additionalPage;
	/** アプリケーションで追加されたページかどうかの判定　背表紙 true=アプリケーションで追加されたページ */
	private boolean additionalBackCoverPage;
	/** アプリケーションで追加されたページかどうかの判定　表表紙 true=アプリケーションで追加されたページ */
	private boolean additionalFrontCoverPage;
	/** アプリケーションで追加されたページかどうかの判定　ヴェラム true=アプリケーションで追加されたページ */
	private boolean additionalVellumPage;
	/** 本文カラー数 1 = モノクロ　3 = CMYK */
	private int colors;
	/** 横幅ミリ */
	private BigDecimal width;
	/** 高さミリ */
	private BigDecimal height;
	/** ピクセル数 X */
	private int sizeX;
	/** ピクセル数 Y */
	private int sizeY;
	/** mmあたりのピクセル数 */
	private int resolution;
	/** ＩＣＣプロファイル */
	private byte[] colorProfile;
	/** 色の説明 */
	private String description;

	/**
	 * コンストラクタ
	 */
	public CheckFileInfo() {
		// initialize is protected, so a subclass may override it, but an override runs here before
		// the subclass's own field initializers.
		this.initialize();
	}

	/**
	 * 初期化
	 */
	protected void initialize() {
		// Every field is reset except sizeX, sizeY and resolution, which keep their current
		// values, zero on a new object by Java default.
		this.file = null;
		this.additionalPage = false;
		this.additionalBackCoverPage = false;
		this.additionalFrontCoverPage = false;
		this.additionalVellumPage = false;
		this.colors = 0;
		// Width and height start at a shared BigDecimal constant rather than null, so their
		// getters return a value before any setter runs; sharing is harmless because BigDecimal is
		// immutable.
		this.width = ApplicationConstants.BIG_DECIMAL_ZERO;
		this.height = ApplicationConstants.BIG_DECIMAL_ZERO;
		// The file and the profile stay null until set, so callers of getFile and getColorProfile
		// must handle null.
		this.colorProfile = null;
		this.description = "";
	}

	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
	public boolean isAdditionalPage() {
		return additionalPage;
	}
	public void setAdditionalPage(boolean additionalPage) {
		this.additionalPage = additionalPage;
	}
	public boolean isAdditionalBackCoverPage() {
		return additionalBackCoverPage;
	}
	public void setAdditionalBackCoverPage(boolean additionalBackCoverPage) {
		this.additionalBackCoverPage = additionalBackCoverPage;
	}
	public boolean isAdditionalFrontCoverPage() {
		return additionalFrontCoverPage;
	}
	public void setAdditionalFrontCoverPage(boolean additionalFrontCoverPage) {
		this.additionalFrontCoverPage = additionalFrontCoverPage;
	}
	public boolean isAdditionalVellumPage() {
		return additionalVellumPage;
	}
	public void setAdditionalVellumPage(boolean additionalVellumPage) {
		this.additionalVellumPage = additionalVellumPage;
	}
	public int getColors() {
		return colors;
	}
	public void setColors(int colors) {
		this.colors = colors;
	}
	public BigDecimal getWidth() {
		return width;
	}
	public void setWidth(BigDecimal width) {
		this.width = width;
	}
	public int getSizeX() {
		return sizeX;
	}
	public void setSizeX(int sizeX) {
		this.sizeX = sizeX;
	}
	public int getSizeY() {
		return sizeY;
	}
	public void setSizeY(int sizeY) {
		this.sizeY = sizeY;
	}
	public BigDecimal getHeight() {
		return height;
	}
	public void setHeight(BigDecimal height) {
		this.height = height;
	}
	public int getResolution() {
		return resolution;
	}
	public void setResolution(int resolution) {
		this.resolution = resolution;
	}
	/**
	 * The stored array reference itself is returned, so edits through it change this object.
	 */
	public byte[] getColorProfile() {
		return colorProfile;
	}
	public void setColorProfile(byte[] colorProfile) {
		this.colorProfile = colorProfile;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

}
