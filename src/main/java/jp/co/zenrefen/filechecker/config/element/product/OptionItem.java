/*
 * Holds one selectable item of an order option: five string values, an attribute value, a message
 * ID and a link back to its parent OrderOption, plus the name and display order it inherits from
 * NamedElement. The constructor runs the overriding initialize(). That method blanks the item's
 * own fields and then chains to super.initialize(), so a new item starts with every string "", no
 * parent and display order 0.
 */
package jp.co.zenrefen.filechecker.config.element.product;

import jp.co.zenrefen.filechecker.config.element.NamedElement;

/**
 * オーダーオプションの選択項目
 */
public class OptionItem extends NamedElement {
    // serial version uid
    private static final long serialVersionUID = 1L;

    // ----- Variables
    private OrderOption parentOrderOption;
    private String value;           // 値（メタデータ出力用）
    private String value2;
    private String value3;
    private String value4;
    private String value5;
    private String attributeValue;  // 仕様の絞込みに使う属性値
    private String messageId;       // 表示名称のメッセージID

    // ----- Method
    // Constructor
    public OptionItem() {
        // Java dispatches this call to the override in this class, so all of this class's strings
        // start as "" and the parent link starts as null.
        initialize();
    }

    // Initialize
    protected void initialize() {
        this.parentOrderOption = null;
        this.value = "";
        this.value2 = "";
        this.value3 = "";
        this.value4 = "";
        this.value5 = "";
        this.attributeValue = "";
        this.messageId = "";
        // The call is kept last, after the item's own fields, so the inherited name and
        // displayOrder are also reset to "" and 0. Without it, name would stay null.
        super.initialize();
    }

    // ----- Accessor
    public void setParentOrderOption(final OrderOption parentOrderOption) {
        // The reference is stored as given with no check, so passing null clears the link. This
        // setter is the only way the shown code writes the field.
        this.parentOrderOption = parentOrderOption;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public String getValue2() {
        return this.value2;
    }

    public void setValue2(final String value2) {
        this.value2 = value2;
    }

    public String getValue3() {
        return this.value3;
    }

    public void setValue3(final String value3) {
        this.value3 = value3;
    }

    public String getValue4() {
        return this.value4;
    }

    public void setValue4(final String value4) {
        this.value4 = value4;
    }

    public String getValue5() {
        return this.value5;
    }

    public void setValue5(final String value5) {
        this.value5 = value5;
    }

    public String getAttributeValue() {
        return this.attributeValue;
    }

    public void setAttributeValue(final String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public void setMessageId(final String messageId) {
        this.messageId = messageId;
    }
}
