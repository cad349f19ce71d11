/*
 * Builds Swing screens from a screen definition and finds their components again by name.
 * initializeWindow sizes and centres the window from the screen's width and height attributes,
 * then hands the screen's item map to createScreen. createScreen gives the panel a null layout and
 * places one component per item at its configured position and size. If the screen names a
 * background image, the children go inside that image label instead of the panel. The remaining
 * methods build icon labels, map alignment names to SwingConstants values, read integer and text
 * values, and search component trees recursively by name.
 */
package jp.co.zenrefen.filechecker.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import jp.co.zenrefen.filechecker.base.FileCheckerWindow;
import jp.co.zenrefen.filechecker.config.element.Attribute;
import jp.co.zenrefen.filechecker.config.element.Item;
import jp.co.zenrefen.filechecker.config.element.screeen.Screen;
import jp.co.zenrefen.filechecker.constants.ChildComponentInfo;
import jp.co.zenrefen.filechecker.constants.ColorNameConstants;
import jp.co.zenrefen.filechecker.constants.ComponentTypeNameConstants;
import jp.co.zenrefen.filechecker.constants.ErrorMessageTypeConstants;
import jp.co.zenrefen.filechecker.exception.ApplicationException;
import jp.co.zenrefen.filechecker.swing.CustomTextField;

import org.apache.commons.lang.StringUtils;

/**
 * 画面用のユーティリティクラス.
 */
public class ScreenUtils {

    /**
     * Used by createScreen when an item's width or height is not positive; an item with width 200
     * but no height still gets 150x20.
     */
    private final static int DEFAULT_COMPONENT_WIDTH = 150;

    private final static int DEFAULT_COMPONENT_HEIGHT = 20;

    /**
     * Replaces the -1 that createScreen reads when an item has no fontSize attribute.
     */
    private final static int DEFAULT_FONT_SIZE = 12;

    /**
     * Line spacing applied to every text-area item; error-body items take their own lineSpacing
     * attribute instead.
     */
    public final static float DEFAULT_LINE_SPACING = -0.2F;

    /**
     * ウィンドウを初期化し、画面メインパネルを行う.
     * @param window ウィンドウ
     * @param mainpanel メインパネル
     */
    public static void initializeWindow(FileCheckerWindow window, JPanel mainpanel) {
        // Screen width and height, with 0 as the default passed in; width 0 leads to pack() below.
        int width = AttributeUtils.getAttributeValueAsInt(
                        window.getScreen().getAttributeSet(),
                        "width", 0);
        int height = AttributeUtils.getAttributeValueAsInt(
                        window.getScreen().getAttributeSet(),
                        "height", 0);
        /* ウィンドウ設定 */
        window.setBounds(0, 0, width, height);
        // Only width is tested, so a zero width lets pack() size the window to its preferred size,
        // replacing the bounds just set.
        if (width == 0) {
            window.pack();
        }
        // Runs after the size is final, because centring on the screen depends on the window's
        // width and height.
        window.setLocationRelativeTo(null);

        /* ウィンドウメインパネル初期化 */
        window.setMainPanel(
                ScreenUtils.createScreen(window, mainpanel,
                        window.getScreen().getItemSet(),
                        window.getScreen(),
                        window.getActionListener() ));
        // BorderLayout makes the main panel fill the content pane, while the panel itself places
        // its children absolutely.
        window.getContentPane().setLayout(new BorderLayout());
        window.getContentPane().add(window.getMainPanel(),BorderLayout.CENTER);

    }

    /**
     * 画面パネルを作成し、各画面項目を配置する.
     * @param parentComponent 親コンポーネント
     * @param panel 画面メインパネル
     * @param itemMap 画面のitemマップ
     * @param screen 画面情報
     * @param actionListener ボタン用アクションリスナ
     * @return メインパネル
     */
    public static JPanel createScreen(FileCheckerWindow parentComponent,
            JPanel panel, Map itemMap, Screen screen, ActionListener actionListener) {
        // A caller may pass its own panel to be filled; null gets a fresh one, and either way the
        // same panel is returned.
        if (panel == null) {
            panel = new JPanel();
        }
        // With a null layout nothing is positioned automatically, so every child must get its
        // location and size explicitly (done at the end of the loop).
        panel.setLayout(null);
        // Children are added to container, which starts as the panel but becomes the background
        // label when there is one.
        Container container = panel;

        /* 背景画像 */
        Attribute backGroundImageName =
            getScreenAttribute("backGroundImageName", screen);
        // The image is loaded as a classpath resource from the image directory. The label sits at
        // 0,0 sized to the image, and later children are added inside it, so they paint over the
        // image.
        if (backGroundImageName != null) {
            URL backImageUrl =
                ScreenUtils.class.getResource(new StringBuffer()
                        .append("/jp/co/zenrefen/filechecker/resources/image/")
                        .append(backGroundImageName.getValue()).toString());
            JLabel imageLabel = getImageLabel(backImageUrl, null, 0, 0, true);
            panel.add(imageLabel);
            container = imageLabel;
        }

        // Used only in the error text for an unknown component type.
        String screenName = screen.getName();

        /* コンポーネントを配置 */
        ScreenUtils screenUtils = new ScreenUtils();
        // Components are created in the key-set order of itemMap. Swing paints lower child indexes
        // on top, so where items overlap, earlier ones cover later ones.
        Set set = itemMap.keySet();
        Iterator iterator = set.iterator();
        // One info object serves every item; each field is set again on every pass, so no value
        // carries over, and any new field must also be set here each time.
        ChildComponentInfo childInfo = new ChildComponentInfo();
        while (iterator.hasNext()) {

            /* 使用するコンポーネント取得 */
            Item item = (Item) itemMap.get(iterator.next());
            Map attributeSet = item.getAttributeSet();

            /* 属性情報取得 */
            childInfo.setComponentTypeName(
                    AttributeUtils.getAttributeValue(attributeSet, "type", ""));
            // The visible text comes from the message resolved for defaultTextId, not from the
            // attribute itself.
            String messageId = AttributeUtils.getAttributeValue(attributeSet, "defaultTextId", "");
            childInfo.setDefaultText(ApplicationUtils.getMessage(messageId));
            childInfo.setMaxTextLength(
                    AttributeUtils.getAttributeValueAsInt(attributeSet, "maxTextLength", -1));
            childInfo.setTextAlign(
                    AttributeUtils.getAttributeValue(attributeSet, "textAlign", ""));
            // Missing coordinates fall back to -1, which places the component at -1,-1.
            childInfo.setX(
                    AttributeUtils.getAttributeValueAsInt(attributeSet, "xPosition", -1));
            childInfo.setY(
                    AttributeUtils.getAttributeValueAsInt(attributeSet, "yPosition", -1));
            childInfo.setWidth(
                    AttributeUtils.getAttributeValueAsInt(attributeSet, "width", -1));
            childInfo.setHeight(
                    AttributeUtils.getAttributeValueAsInt(attributeSet, "height", -1));
            childInfo.setFont(
                    AttributeUtils.getAttributeValue(attributeSet, "font", Font.SANS_SERIF));
            childInfo.setLineSpacing(
                    AttributeUtils.getAttributeValueAsFloat(attributeSet, "lineSpacing", 0));
            childInfo.setFontSize(
                    AttributeUtils.getAttributeValueAsInt(attributeSet, "fontSize", -1));
            childInfo.setFontColor(
                    AttributeUtils.getAttributeValue(attributeSet, "fontColor", ""));
            // Spinner range defaults to 1 through 999 when neither bound is given.
            childInfo.setMaxValue(
                    AttributeUtils.getAttributeValueAsInt(attributeSet, "maxValue", 999));
            childInfo.setMinValue(
                    AttributeUtils.getAttributeValueAsInt(attributeSet, "minValue", 1));
            childInfo.setName(
                    AttributeUtils.getAttributeValue(attributeSet, "name", ""));
            childInfo.setHalfCharOnly(
                    AttributeUtils.getAttributeValueAsBoolean(attributeSet, "halfCharOnly", false));
            childInfo.setNoPermissionChar(
                    AttributeUtils.getAttributeValue(attributeSet, "noPermissionChar", ""));

            // -1 marks a missing fontSize and is replaced by 12 before the Font and style are
            // built.
            if(childInfo.getFontSize() == -1) {
                childInfo.setFontSize(DEFAULT_FONT_SIZE);
            }

            Font font = new Font(childInfo.getFont(), Font.PLAIN , childInfo.getFontSize());

            // attr and doc are used only by the two JTextPane cases; the other components take the
            // Font set after the switch.
            MutableAttributeSet attr = new SimpleAttributeSet();
            StyleContext sc = new StyleContext();
            DefaultStyledDocument doc = new DefaultStyledDocument(sc);
            /* フォント、サイズ、色の設定 */
            StyleConstants.setFontFamily(attr, childInfo.getFont());
            StyleConstants.setFontSize(attr, childInfo.getFontSize());
            StyleConstants.setForeground(attr,
                    ColorNameConstants.getColor(childInfo.getFontColor()));

            // Only the text-area case sets this, so only that component gets wrapped in a scroll
            // pane.
            boolean scrollUseFlg = false;
            JComponent childComp = null;

            /* コンポーネントを作成 */
            switch (ComponentTypeNameConstants.getType(childInfo.getComponentTypeName())) {
                case ComponentTypeNameConstants.J_TEXT_FIELD:
                    childComp = new JTextField(childInfo.getDefaultText());
                    ((JTextField) childComp)
                        .setHorizontalAlignment(getTextAlignValue(childInfo.getTextAlign()));
                    break;
                case ComponentTypeNameConstants.CUSTOM_TEXT_FIELD:
                    // Gets the length limit, half-width restriction and disallowed characters from
                    // the item, but no default text, unlike the plain JTextField.
                    childComp = new CustomTextField(childInfo.getMaxTextLength(),
                            childInfo.getHalfCharOnly(),
                            childInfo.getNoPermissionChar());
                    ((CustomTextField) childComp)
                        .setHorizontalAlignment(getTextAlignValue(childInfo.getTextAlign()));
                    break;
                case ComponentTypeNameConstants.J_TEXT_AREA:
                    // Uses the styled document built above, and the paragraph attributes carry
                    // family, size, colour and the fixed line spacing.
                    childComp = new JTextPane(doc);
                    StyleConstants.setLineSpacing(attr, DEFAULT_LINE_SPACING);
                    ((JTextPane) childComp).setParagraphAttributes(attr, true);
                    scrollUseFlg = true;
                    break;
                case ComponentTypeNameConstants.J_LABEL:
                    // The label text is the message resolved for defaultTextId.
                    String defaultText = childInfo.getDefaultText();
                    if ("V101".equals(screen.getName())) {
                    }
                    childComp = new JLabel(defaultText);
                    ((JLabel) childComp)
                    .setHorizontalAlignment(getTextAlignValue(childInfo.getTextAlign()));
                    break;
                case ComponentTypeNameConstants.J_BUTTON:
                    // The action command is the item name, which lets one shared listener tell
                    // buttons apart; alignment defaults to CENTER here rather than LEFT.
                    JButton button = new JButton(childInfo.getDefaultText());
                    button.setActionCommand(item.getName());
                    button.setHorizontalAlignment(
                            getTextAlignValue(childInfo.getTextAlign(), SwingConstants.CENTER) );
                    // With no listener the button is still created but does nothing when pressed.
                    if ( actionListener != null) {
                        button.addActionListener(actionListener);
                    }
                    childComp = button;
                    break;
                case ComponentTypeNameConstants.J_COMBO_BOX:
                    // Created with no entries.
                    childComp = new JComboBox();
                    break;
                case ComponentTypeNameConstants.IMAGE:
                    // For images the name attribute is the file name under the image directory.
                    URL imageUrl =
                        screenUtils.getClass()
                            .getResource(new StringBuffer().append(
                            "/jp/co/zenrefen/filechecker/resources/image/")
                                .append(childInfo.getName()).toString());
                    // getImageLabel with resize sizes the label to the icon, so the configured
                    // width and height are replaced. Twenty pixels are added to the height for the
                    // text drawn under the icon; a 48x48 icon becomes 48 wide and 68 high.
                    childComp = getImageLabel(imageUrl, true);
                    ((JLabel) childComp).setText(childInfo.getDefaultText());
                    ((JLabel) childComp).setHorizontalTextPosition(SwingConstants.CENTER);
                    ((JLabel) childComp).setVerticalTextPosition(SwingConstants.BOTTOM);
                    childInfo.setHeight(childComp.getHeight() + 20);
                    childInfo.setWidth(childComp.getWidth());
                    // Image captions are bold at the item's font size, ignoring the font
                    // attribute.
                    font = new Font(null, Font.BOLD, childInfo.getFontSize());
                    break;
                case ComponentTypeNameConstants.ERROR_BODY:
                    // Read-only error display with the look-and-feel control background; its line
                    // spacing comes from the lineSpacing attribute, default 0.
                    childComp = new JTextPane();
                    /* 編集・フォーカス不可 */
                    ((JTextPane) childComp).setEditable(false);
                    ((JTextPane) childComp).setFocusable(false);
                    ((JTextPane) childComp).setBackground(UIManager.getColor("control"));
                    StyleConstants.setLineSpacing(attr, childInfo.getLineSpacing());
                    ((JTextPane) childComp).setParagraphAttributes(attr, true);
                    break;
                case ComponentTypeNameConstants.SPINNER:
                    // Rejects an inverted range before SpinnerNumberModel sees it.
                    if(childInfo.getMinValue() > childInfo.getMaxValue()) {
                        throw new ApplicationException("message.error.904");
                    }
                    // The start value is 1 clamped into the range: min 1 and max 999 give 1; min 5
                    // and max 10 give max(5, min(1, 10)) = 5; min -10 and max -3 give max(-10, -3)
                    // = -3.
                    SpinnerNumberModel model =
                        new SpinnerNumberModel(Math.max(childInfo.getMinValue(), Math.min(1, childInfo.getMaxValue())),
                                childInfo.getMinValue(), childInfo.getMaxValue(), 1);
                    childComp = new JSpinner(model);
                    ((JSpinner) childComp).setAlignmentX(100);
                    break;
                default:
                    // Any type name that matches no case stops the whole screen build, with the
                    // screen, item and type in the message.
                    StringBuffer strBuff = new StringBuffer();
                    strBuff.append("invalid component-type on xml. ");
                    strBuff.append("screen\uff1a").append(screenName);
                    strBuff.append(" item\uff1a").append(item.getName());
                    strBuff.append(" type:").append(childInfo.getComponentTypeName());
                    throw new ApplicationException("message.error.999",
                                                   strBuff.toString());
            }

            // getChildComponent and getChildText rely on this name matching the item's key.
            childComp.setName(item.getName()); // アイテム名
            childComp.setFont(font); // フォント設定
            // フォント色設定
            if(!"".equals(childInfo.getFontColor())) {
                childComp.setForeground(ColorNameConstants.getColor(childInfo.getFontColor()));
            }
            // 有効状態設定
            childComp.setEnabled(AttributeUtils.getAttributeValueAsBoolean(attributeSet, "enabled", true));

            if (childComp instanceof JTextComponent) {
                ((JTextComponent) childComp).setEditable(
                    AttributeUtils.getAttributeValueAsBoolean(attributeSet, "editable", true));
            }

            // テキストエリアの場合、スクロールコンテナが必要な為パッチ
            // TODO テキストエリア以外で同じことをする場合どうするか
            if (scrollUseFlg) {
                scrollUseFlg = false;
                // The scroll pane replaces childComp, so position and size apply to the scroll
                // pane. It is named with a "Container" suffix, while the inner pane keeps the item
                // name and can still be found by the recursive search.
                childComp = new JScrollPane(childComp);
                childComp.setName(new StringBuffer()
                                    .append(item.getName())
                                    .append("Container").toString());
            }

            // Items without a valid width and height fall back to 150x20; image items already
            // carry the icon size.
            childComp.setLocation(childInfo.getX(), childInfo.getY());

            if (childInfo.getWidth() > 0 && childInfo.getHeight() > 0) {
                childComp.setSize(childInfo.getWidth(), childInfo.getHeight());
            } else {
                childComp.setSize(DEFAULT_COMPONENT_WIDTH, DEFAULT_COMPONENT_HEIGHT);
            }
            // Goes into the panel, or into the background label when there is one.
            container.add(childComp);
        }

        /* 画面エラー設定属性取得 */
        Attribute errorMessageType =
            getScreenAttribute("errorMessageType", screen);

        // A non-empty errorMessageType adds the matching standard icon at 25,15, sized to the icon
        // and added after all items.
        if (errorMessageType != null && !"".equals(errorMessageType.getValue())) {
            Icon errorTypeIcon = getMessageTypeIcon(errorMessageType.getValue());
            container.add(getImageLabel(errorTypeIcon, null, 25, 15, true));
        }
        return panel;
    }

    /**
     * メッセージタイプによって、アイコンを取得する.
     * @param errorMessageType メッセージタイプ名
     * @return エラーアイコン
     */
    public static Icon getMessageTypeIcon(String errorMessageType) {
        // Maps the message type to a look-and-feel OptionPane icon key; an unrecognised type
        // leaves the key empty.
        String iconStr = "";
        int type = ErrorMessageTypeConstants.getErrorMessageType(errorMessageType);
        switch (type) {
            case ErrorMessageTypeConstants.ERROR:
                iconStr = "OptionPane.errorIcon";
                break;
            case ErrorMessageTypeConstants.INFORMATION:
                iconStr = "OptionPane.informationIcon";
                break;
            case ErrorMessageTypeConstants.WARNING:
                iconStr = "OptionPane.warningIcon";
                break;
            case ErrorMessageTypeConstants.QUESTION:
                iconStr = "OptionPane.questionIcon";
                break;
            default:
                break;
        }
        return UIManager.getIcon(iconStr);
    }

    /**
     * 指定された画像ファイルパスを元にラベルを作成する. <br>
     * 作成したラベルのXとYを0、サイズをアイコンのサイズとする.
     * @param imageFile 画像ファイルオブジェクト
     * @return JLabel ラベル
     */
    public static JLabel getImageLabel(URL imageFile, boolean resize) {
        // Shorthand that creates a new label at 0,0.
        return getImageLabel(imageFile, null, 0, 0, resize);
    }

    /**
     * 指定された画像ファイルパスを元にラベルを作成する. <br>
     * ラベルがnullの場合、新規作成してそのラベルを返す.<br>
     * @param imageFile 画像ファイルオブジェクト
     * @param label ラベル
     * @param xPosition ラベルx座標
     * @param yPosition ラベルy座標
     * @param resize サイズセット有無
     * @return JLabel ラベル
     */
    public static JLabel getImageLabel(URL imageFile, JLabel label,
            int xPosition, int yPosition, boolean resize) {
        // getResource returns null for a missing file, and constructing an ImageIcon from a null
        // URL throws NullPointerException. That exception is turned into an ApplicationException
        // naming a bad image path.
        ImageIcon icon = null;
        try {
            icon = new ImageIcon(imageFile);
        } catch (NullPointerException e) {
            throw new ApplicationException("message.error.999",
                                           "invalid image file path on xml.");
        }
        return getImageLabel(icon, label, xPosition, yPosition, resize);
    }

    /**
     * 指定されたアイコンを元にラベルを作成する. <br>
     * ラベルがnullの場合、新規作成してそのラベルを返す.<br>
     * @param icon アイコン
     * @param label ラベル
     * @param xPosition ラベルx座標
     * @param yPosition ラベルy座標
     * @param resize サイズセット有無
     * @return JLabel ラベル
     */
    public static JLabel getImageLabel(
            Icon icon, JLabel label, int xPosition, int yPosition, boolean resize) {
        // An existing label is reused and only its icon replaced; null creates a new label.
        if (label == null) {
            label = new JLabel();
        }
        label.setIcon(icon);
        // Without resize the bounds stay as they were, which matters because the parent panels use
        // a null layout.
        if (resize) {
            label.setBounds(xPosition, yPosition, icon.getIconWidth(), icon.getIconHeight());
        }
        return label;
    }

    /**
     * 画面の属性を取得する.
     * @param attributeName 属性名
     * @param screen 画面情報マップ
     * @return 属性
     */
    public static Attribute getScreenAttribute(String attributeName, Screen screen) {
        // Returns null when the screen lacks the attribute, which is why callers check for null.
        return (Attribute) screen.getAttributeSet().get(attributeName);
    }

    /**
     * マップからキーに応じた数値をIntegerで取得する.<br>
     * キーがない場合-1を返す.<br>
     * @param map 対象マップ
     * @param key キー
     * @return 数値
     */
    public static int getMapIntValue(Map map, String key) {
        // Returns -1 for a missing, empty or non-numeric value. isNumeric accepts digits only, so
        // "-5" and "1.5" also give -1, while a digit string beyond int range makes Integer.valueOf
        // throw NumberFormatException.
        int returnValue = -1;
        Object value = map.get(key);
        if (value != null && !"".equals(value) && StringUtils.isNumeric(value.toString())) {
            returnValue = Integer.valueOf(value.toString());
        }
        return returnValue;
    }

    /**
     * テキストアラインの数値を取得する.
     * @param alignStr テキストアラインの文字列
     * @return テキストアラインの数値
     */
    public static int getTextAlignValue(String alignStr) {
        // LEFT is the default for everything except buttons, which pass CENTER.
        int defaultAlign = SwingConstants.LEFT;
        return getTextAlignValue(alignStr, defaultAlign);
    }

    /**
     * テキストアラインの数値を取得する.
     * @param alignStr テキストアラインの文字列
     * @param defaultAlign デフォルトアライン
     * @return テキストアラインの数値
     */
    public static int getTextAlignValue(String alignStr, int defaultAlign) {
        // Matching is exact and case-sensitive, so "Center", null or an unknown word all keep the
        // default.
        int textAlignValue = defaultAlign;

        if ("center".equals(alignStr)) {
            textAlignValue = SwingConstants.CENTER;
        } else if ("right".equals(alignStr)) {
            textAlignValue = SwingConstants.RIGHT;
        } else if ("left".equals(alignStr)) {
            textAlignValue = SwingConstants.LEFT;
        }
        return textAlignValue;
    }

    /**
     * 指定した子コンポーネントに表示されている文字列を取得する.
     * @param panel 対象パネル
     * @param childComponentName 子コンポーネント名
     * @param itemMap アイテムセット
     * @return テキスト文字列
     */
    @SuppressWarnings("unchecked")
    public static String getChildComponentText(JPanel panel, String childComponentName, Map itemMap) {
        // Stays empty when no component has the name or when its type is neither a text field nor
        // a combo box.
        String returnValue = "";
        JComponent component = getChildComponent(panel, childComponentName);

        if (component != null) {
            // The name must also be a key in itemMap, because the item's type attribute decides
            // how the text is read.
            Item item = (Item) itemMap.get(childComponentName);
            Map attributeSet = item.getAttributeSet();

            String typeName =
                AttributeUtils.getAttributeValue(attributeSet, "type", "");
            switch (ComponentTypeNameConstants.getType(typeName)) {
                case ComponentTypeNameConstants.J_TEXT_FIELD:
                case ComponentTypeNameConstants.CUSTOM_TEXT_FIELD:
                    returnValue = ((JTextField) component).getText();
                    break;
                case ComponentTypeNameConstants.J_COMBO_BOX:
                    // Combo entries are cast to String; with no selection the result is null.
                    returnValue = (String) ((JComboBox) component).getSelectedItem();
                    break;
                default:
                    break;
            }
        }
        return returnValue;
    }

    /**
     * パネル内の子コンポーネントを取得する.
     * @param container 対象コンテナ
     * @param childComponentName 子コンポーネント名
     * @return パネル内の子コンポーネント
     */
    public static JComponent getChildComponent(Container container, String childComponentName) {
        // Depth-first search in child order that returns the first exact name match. Descending
        // into containers also finds components nested in scroll panes and in the background
        // label.
        Component[] components = container.getComponents();
        for (int i = 0; i < components.length; i++) {
            Component component = components[i];
            if (component.getName() != null && component.getName().equals(childComponentName)) {
                return (JComponent) components[i];
            } else if (component instanceof Container) {
                JComponent result = getChildComponent((Container) component, childComponentName);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * パネル内の子コンポーネントのラベルを取得する.
     * @param container 対象コンテナ
     * @param targetChildComponentName 子コンポーネント名
     * @return パネル内の子コンポーネント(ラベル)
     */
    public static JComponent getChildLabelComponent(Container container,
            String targetChildComponentName) {

        // Matches a label whose lower-cased name ends with the target at the first place the
        // target occurs. For target "userId", "lblUserId" matches but "userIdLabel" does not, and
        // "userIdXuserId" fails because its first occurrence is not at the end.
        Component[] components = container.getComponents();
        for (int i = 0; i < components.length; i++) {
            Component component = components[i];
            if (component instanceof JLabel && component.getName() != null) {
                String componentName = component.getName().toLowerCase();
                int nameStartIndex = componentName.indexOf(targetChildComponentName.toLowerCase());
                if (nameStartIndex >= 0) {
                    int nameEndIndex =
                        nameStartIndex + targetChildComponentName.length();
                    String nameSuffix = componentName.substring(nameEndIndex);
                    if (nameSuffix.equals("")) {
                        return (JComponent) components[i];
                    }
                }
            }

            // Every component that does not match is searched in turn, including JLabels, which
            // are Containers too.
            if (component instanceof Container) {
                JComponent result = getChildLabelComponent((Container) component,
                        targetChildComponentName);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

}
