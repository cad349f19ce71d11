/*
 * Holds one named XML template of a product as a string of contents, with a back-reference to its
 * owning Product; both are plain settable fields.
 */
package jp.co.zenrefen.filechecker.config.element.product;

import jp.co.zenrefen.filechecker.config.element.NamedElement;

public class XmlTemplate extends NamedElement {
	private static final long serialVersionUID = 1L;

	private Product parentProduct;
	private String contents;

	//===============
	// コンストラクタ

	public XmlTemplate() {
		this.initialize();
	}

	/**
	 * @see jp.co.zenrefen.filechecker.config.element.NamedElement#initialize()
	 */
	protected void initialize() {
		this.parentProduct = null;
		// Contents start as an empty string rather than null, and both fields are reset before the
		// superclass initialize is called.
		this.contents = "";

		super.initialize();
	}

	//================
	// 親Product

	/**
	 * 親商品を返します
	 */
	public Product getParentProduct() {
		return this.parentProduct;
	}
	
	/**
	 * 親商品をセットします
	 */
	public void setParentProduct(Product parentProduct) {
		this.parentProduct = parentProduct;
	}
	
	//==========
	// 内容

	/**
	 * 内容を返します
	 */
	public String getContents() {
		return this.contents;
	}

	/**
	 * 内容をセットします
	 */
	public void setContents(String contents) {
		this.contents = contents;
	}

}
