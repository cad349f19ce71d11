/*
 * Describes one order option of a product: its display and input settings, the attribute names it
 * maps to at product, variation and spec level, and its output and support flags. It also holds
 * limits on custom text. Option items sit in a TreeMap keyed by name, and adding one points the
 * item back to this option, just as Product.addOrderOption sets the parent product here. Every
 * string starts empty and every flag starts false except selectionRequired, which starts true.
 */
package jp.co.zenrefen.filechecker.config.element.product;

import java.util.SortedMap;
import java.util.TreeMap;

import jp.co.zenrefen.filechecker.config.element.NamedElement;

public class OrderOption extends NamedElement {
    private static final long serialVersionUID = 1L;

    // ----- Variables
    private Product parentProduct;
    /**
     * A second item with the same name replaces the first. getOptionItemSet returns this map live,
     * not a copy.
     */
    private SortedMap optionItemSet;    // TreeMap<String,OptionItem>
    private String displayName;         // 表示名称
    private String inputType;           // 入力種別
    private boolean selectionRequired;  // 選択必須
    private boolean editable;           // 編集可能
    private String productAttributeName;        // オーダーオプション・コンフィグの属性値【プロダクト】
    private String variationAttributeName;      // オーダーオプション・コンフィグの属性値【バリエーション】
    private String specAttributeName;           // オーダーオプション・コンフィグの属性値【仕様】
    private boolean pdfOutput;          // PDF出力
    private String messageId;           // メッセージ出力
    private boolean unsupported;        // サポート対象外
    /**
     * Held as a String rather than a number, so any reader wanting a count must parse it itself,
     * including the empty default. No check is made that it holds digits.
     */
    private String customTextLength;    // 入力可能文字数
    private String customTextNoPermissionChar;  // 使用不可能文字
    private boolean customTextHalfCharOnly;     // 半角文字のみ入力可能

    // ----- Method
    // Constructor
    public OrderOption() {
        initialize();
    }

    // Initialize
    protected void initialize() {
        // Stays null until Product.addOrderOption or a direct setParentProduct call supplies the
        // owning product.
        this.parentProduct = null;
        this.optionItemSet = new TreeMap();
        this.displayName = "";
        this.inputType = "";
        this.editable = false;
        // The one flag defaulting to true, so isSelectionRequired reports true until
        // setSelectionRequired(false) is called.
        this.selectionRequired = true;
        this.productAttributeName = "";
        this.variationAttributeName = "";
        this.specAttributeName = "";
        this.pdfOutput = false;
        this.messageId = "";
        this.unsupported = false;
        this.customTextLength = "";
        this.customTextNoPermissionChar = "";
        this.customTextHalfCharOnly = false;
        super.initialize();
    }

    // ----- Accessor
    public Product getParentProduct() {
        return this.parentProduct;
    }

    /**
     * Called by Product.addOrderOption. Calling it directly does not put this option into that
     * product's map, so the link and the map can disagree.
     */
    public void setParentProduct(final Product parentProduct) {
        this.parentProduct = parentProduct;
    }

    /**
     * Sets the item's parent before filing it, so the item can reach this option. The item's name
     * is read here as the key, so it must already be set; renaming the item later leaves it under
     * the old key.
     */
    public void addOptionItem(final OptionItem optionItem) {
        optionItem.setParentOrderOption(this);
        this.optionItemSet.put(
                optionItem.getName(),
                optionItem);
    }

    public SortedMap getOptionItemSet() {
        return this.optionItemSet;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }
    
    public String getInputType() {
        return this.inputType;
    }

    public void setInputType(final String inputType) {
        this.inputType = inputType;
    }

    public boolean isEditable() {
        return this.editable;
    }

    public void setEditable(final boolean editable) {
        this.editable = editable;
    }

    public boolean isSelectionRequired() {
		return this.selectionRequired;
	}

	public void setSelectionRequired(final boolean selectionRequired) {
		this.selectionRequired = selectionRequired;
	}

    public String getProductAttributeName() {
        return this.productAttributeName;
    }

    public void setProductAttributeName(final String productAttributeName) {
        this.productAttributeName = productAttributeName;
    }

    public String getVariationAttributeName() {
        return this.variationAttributeName;
    }

    public void setVariationAttributeName(final String variationAttributeName) {
        this.variationAttributeName = variationAttributeName;
    }

    public String getSpecAttributeName() {
        return this.specAttributeName;
    }

    public void setSpecAttributeName(final String specAttributeName) {
        this.specAttributeName = specAttributeName;
    }

    /**
     * Named with the get prefix, whereas the other boolean getters in this class use is.
     */
    public boolean getPdfOutput() {
        return this.pdfOutput;
    }

    public void setPdfOutput(final boolean pdfOutput) {
        this.pdfOutput = pdfOutput;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public void setMessageId(final String messageId) {
        this.messageId = messageId;
    }

    public boolean isUnsupported() {
        return this.unsupported;
    }

    public void setUnsupported(final boolean unsupported) {
        this.unsupported = unsupported;
    }

    public String getCustomTextLength() {
        return this.customTextLength;
    }

    public void setCustomTextLength(final String customTextLength) {
        this.customTextLength = customTextLength;
    }

    public String getCustomTextNoPermissionChar() {
        return this.customTextNoPermissionChar;
    }

    public void setCustomTextNoPermissionChar(final String customTextNoPermissionChar) {
        this.customTextNoPermissionChar = customTextNoPermissionChar;
    }

    public boolean isCustomTextHalfCharOnly() {
        return this.customTextHalfCharOnly;
    }

    public void setCustomTextHalfCharOnly(final boolean customTextHalfCharOnly) {
        this.customTextHalfCharOnly = customTextHalfCharOnly;
    }

}
