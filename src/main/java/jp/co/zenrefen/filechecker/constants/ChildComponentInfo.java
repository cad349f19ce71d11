/*
 * Holds the settings for one child component built from an item in a screen-settings XML:
 * component type, default text and text limits, position and size, font details, a numeric range,
 * a name, and input restrictions. It is a plain holder with one getter and one setter per field
 * and no constructor. Its fields keep Java defaults until set: String fields null, int fields 0,
 * lineSpacing 0.0f, halfCharOnly false.
 */
package jp.co.zenrefen.filechecker.constants;

/**
 * 画面設定XMLのアイテムから作成する子コンポーネントの情報
 */
public class ChildComponentInfo {

	/** コンポーネント種別名 */
	private String componentTypeName;
	/** 初期表示文字列 */
	private String defaultText;
	/** 最大入力文字数 */
	private int maxTextLength;
	/** 文字揃え */
	private String textAlign;
	/** X座標 */
	private int x;
	/** Y座標 */
	private int y;
	/** 幅 */
	private int width;
	/** 高さ */
	private int height;
	/** フォント名 */
	private String font;
	/** 行間 */
	private float lineSpacing;
	/** フォントサイズ */
	private int fontSize;
	/** フォント色 */
	private String fontColor;
	/** 最大値 */
	private int maxValue;
	/** 最小値 */
	private int minValue;
	/** 名称（画像ファイル名） */
	private String name;
	/** 半角文字のみ入力可能 */
	private boolean halfCharOnly;
	/** 使用不可能文字 */
	private String noPermissionChar;

	public String getComponentTypeName() {
		return componentTypeName;
	}

	public void setComponentTypeName(String componentTypeName) {
		this.componentTypeName = componentTypeName;
	}

	public String getDefaultText() {
		return defaultText;
	}

	public void setDefaultText(String defaultText) {
		this.defaultText = defaultText;
	}

	public int getMaxTextLength() {
		return maxTextLength;
	}

	/**
	 * Stored unchecked, so 0 or a negative value is kept as is. The class itself never applies the
	 * limit to defaultText.
	 */
	public void setMaxTextLength(int maxTextLength) {
		this.maxTextLength = maxTextLength;
	}

	public String getTextAlign() {
		return textAlign;
	}

	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public float getLineSpacing() {
		return lineSpacing;
	}

	/**
	 * This is the only float field, so a fractional spacing such as 1.5f is kept without rounding
	 * to an int.
	 */
	public void setLineSpacing(float lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public String getFontColor() {
		return fontColor;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public int getMinValue() {
		return minValue;
	}

	/**
	 * minValue and maxValue are set independently and never compared. Setting 10 here and 5
	 * through setMaxValue leaves minValue 10 and maxValue 5.
	 */
	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns false if setHalfCharOnly was never called.
	 */
	public boolean getHalfCharOnly() {
		return halfCharOnly;
	}

	public void setHalfCharOnly(boolean halfCharOnly) {
		this.halfCharOnly = halfCharOnly;
	}

	public String getNoPermissionChar() {
		return noPermissionChar;
	}

	/**
	 * The forbidden characters are held as one String. It is null until set, unlike the ""
	 * defaults of the configuration element classes.
	 */
	public void setNoPermissionChar(String noPermissionChar) {
		this.noPermissionChar = noPermissionChar;
	}
}
