/*
 * Models one variation of a product in the configuration. It holds a link to its owning Product
 * and two sorted maps keyed by element name, one for attribute elements and one for Spec elements.
 * addSpec also points each Spec back to this variation, and the getters return the live maps
 * rather than copies.
 */
package jp.co.zenrefen.filechecker.config.element.product;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import jp.co.zenrefen.filechecker.config.element.NamedElement;

public class Variation extends NamedElement {
	private static final long serialVersionUID = 1L;

	private Product parentProduct;
	private SortedMap attributeSet;
	private SortedMap specSet;

	//===============
	// コンストラクタ

	public Variation() {
		this.initialize();
	}

	/**
	 * @see jp.co.zenrefen.filechecker.config.element.NamedElement#initialize()
	 */
	protected void initialize() {
		this.parentProduct = null;
		this.attributeSet = new TreeMap();
		this.specSet = new TreeMap();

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
	
	//===========
	// 属性操作

	/**
	 * 属性を追加登録します
	 */
	public void addAttribute(NamedElement element) {
		// An element whose name is already present replaces the earlier one, and entries iterate
		// in ascending name order.
		this.attributeSet.put(element.getName(), element);
	}

	/**
	 * 属性一式を返します
	 */
	public SortedMap getAttributeSet() {
		return this.attributeSet;
	}

	//=============
	// Spec操作

	/**
	 * 仕様定義を追加登録します
	 */
	public void addSpec(Spec element) {
		// 親商品形態をセットする
		element.setParentVariation(this);
		
		this.specSet.put(element.getName(), element);
	}

	/**
	 * 仕様定義一式を返します
	 */
	public Map getSpecSet() {
		return this.specSet;
	}

}
