/*
 * Holds the attribute names read from screen and item XML definitions as string constants; three
 * of them (center, left, right) are values for the textAlign attribute rather than attribute
 * names. Screen-level and item-level constants that share a key, such as width, height, xPosition
 * and yPosition, hold the same string, so which element a value applies to depends only on where
 * the caller looks it up.
 */
package jp.co.zenrefen.filechecker.constants;

/**
 * Every member is a public static final String, so callers read the values directly and no
 * instance state is involved; changing a value changes the key expected in every XML file that
 * uses it.
 */
public class XmlAttributeConstants {
	/** 画面の横幅 */
	public static final String SCREEN_WIDTH = "width";
	/** 画面の高さ */
	public static final String SCREEN_HEIGHT = "height";
	/** 画面のリサイズの可否 */
	public static final String SCREEN_RESIZABLE = "resizable";
	/** 画面のx座標 */
	public static final String SCREEN_X_POSITION = "xPosition";
	/** 画面のy座標 */
	public static final String SCREEN_Y_POSITION = "yPosition";
	/** 背景画像のファイル名 */
	public static final String BACK_GROUND_IMAGE_FILE_NAME = "backGroundImageName";
	/** エラーメッセージの表示区分 */
	public static final String ERROR_MESSAGE_TYPE = "errorMessageType";
	/** 項目のコンポーネントの種類 */
	public static final String ITEM_COMPONENT_TYPE = "type";
	/** 項目の名前 */
	public static final String NAME = "name";
	/** テキストプロパティ値に設定するメッセージIDの種類 */
	public static final String ITEM_DEFAULT_TEXT_ID = "defaultTextId";
	/** 最大テキスト長 */
	public static final String ITEM_MAX_TEXT_LENGTH = "maxTextLength";
	/** 半角文字 */
	public static final String ITEM_HALF_CHAR_ONLY = "halfCharOnly";
	/** 入力不許可文字 */
	public static final String ITEM_NO_PERMISSION_CHAR = "noPermissionChar";
	/** テキストの位置合わせ */
	public static final String ITEM_TEXT_ALIGN = "textAlign";
	/** リストボックスで使用 テキストセンタリング */
	public static final String ITEM_TEXT_ALIGN_CENTER = "center";
	/** リストボックスで使用 テキスト左詰め */
	public static final String ITEM_TEXT_ALIGN_LEFT = "left";
	/** リストボックスで使用 テキスト右詰め */
	public static final String ITEM_TEXT_ALIGN_RIGHT = "right";
	/** 項目の幅 */
	public static final String ITEM_WIDTH = "width";
	/** 項目の高さ */
	public static final String ITEM_HEIGHT = "height";
	/** フォント */
	public static final String ITEM_FONT = "font";
	/** 表示行の高さ */
	public static final String ITEM_LINE_SPACING = "lineSpacing";
	/** フォントサイズ */
	public static final String ITEM_FONT_SIZE = "fontSize";
	/** フォントの色 */
	public static final String ITEM_FONT_COLOR = "fontColor";
	/** 項目のｘ座標 */
	public static final String ITEM_X_POSITION = "xPosition";
	/** 項目のｙ座標 */
	public static final String ITEM_Y_POSITION = "yPosition";
	/** 入力可能最大値 */
	public static final String MAX_VALUE = "maxValue";
	/** 入力可能最小値 */
	public static final String MIN_VALUE = "minValue";
	
}
