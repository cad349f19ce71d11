/*
 * Holds a named language with its products and attributes, each in a TreeMap keyed by name, so
 * iteration runs in name order and a repeated name replaces the earlier entry. Adding a product
 * sets the product's parent language to this object, giving Product a way back up the tree.
 * Attributes get no such link.
 */
package jp.co.zenrefen.filechecker.config.element.product;

import java.util.SortedMap;
import java.util.TreeMap;

import jp.co.zenrefen.filechecker.config.element.NamedElement;

public class Language extends NamedElement {
    private static final long serialVersionUID = 1L;

    // ----- Variables
    private SortedMap productSet;           // TreeMap<String,Product>
    private SortedMap attributeSet;         // TreeMap<String,Attribute>

    // ----- Method
    // Constructor
    public Language() {
        initialize();
    }

    // Initialize
    protected void initialize() {
        this.productSet = new TreeMap();
        this.attributeSet = new TreeMap();
        super.initialize();
    }

    // ----- Accessor
    public void addProduct(final Product product) {
        product.setParentLanguage(this);
        this.productSet.put(product.getName(), product);
    }

    public void addAttribute(NamedElement attribute) {
        this.attributeSet.put(
                attribute.getName(),
                attribute);
    }

    public SortedMap getProductSet() {
        return this.productSet;
    }

    /**
     * Returns null when no product is filed under that name.
     */
    public Product getProduct(final String productName) {
        return (Product) this.productSet.get(productName);
    }

    public SortedMap getAttributeSet() {
        return this.attributeSet;
    }
}
