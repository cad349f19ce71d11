/*
 * Holds one named vellum page entry of a product: a back-reference to its owning Product and a
 * file name, both plain settable fields.
 */
package jp.co.zenrefen.filechecker.config.element.product;

import jp.co.zenrefen.filechecker.config.element.NamedElement;

public class VellumPage extends NamedElement {
	private static final long serialVersionUID = 1L;

	private Product parentProduct;

	private String fileName;

	//===============
	// コンストラクタ

	public VellumPage() {
		this.initialize();
	}

	/**
	 * @see jp.co.zenrefen.filechecker.config.element.NamedElement#initialize()
	 */
	protected void initialize() {
		this.parentProduct = null;
		
		// The file name starts as an empty string rather than null, so getFileName returns a
		// non-null value unless setFileName is passed null.
		this.fileName = "";
		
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
	// ファイル名

	/**
	 * ファイル名を返します
	 */
	public String getFileName() {
		return this.fileName;
	}

	/**
	 * ファイル名をセットします
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
