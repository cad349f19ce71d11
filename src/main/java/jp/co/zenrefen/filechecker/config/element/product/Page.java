/*
 * Names one added page of a product together with its file name, and keeps a reference to the
 * owning product. The parent starts null and is filled by Product.addPage when the page is added,
 * while the file name starts empty.
 */
package jp.co.zenrefen.filechecker.config.element.product;

import jp.co.zenrefen.filechecker.config.element.NamedElement;

public class Page extends NamedElement {
    // serial version uid
    private static final long serialVersionUID = 1L;

    // ----- Variables
    private Product parentProduct;
    private String fileName;

    // ----- Method
    // Constructor
    public Page() {
        initialize();
    }

    // Initialize
    protected void initialize() {
        this.parentProduct = null;
        this.fileName = "";
        super.initialize();
    }

    // ----- Accessor
    public Product getParentProduct() {
        return this.parentProduct;
    }

    public void setParentProduct(final Product parentProduct) {
        this.parentProduct = parentProduct;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

}
