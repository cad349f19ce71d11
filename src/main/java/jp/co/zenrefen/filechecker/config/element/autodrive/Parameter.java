/*
 * Holds one named parameter whose string value defaults to empty. ParameterSet files instances
 * into its maps by getName, so the name must be set before a parameter is added there.
 */
package jp.co.zenrefen.filechecker.config.element.autodrive;

import jp.co.zenrefen.filechecker.config.element.NamedElement;

public class Parameter extends NamedElement {
    // serial version uid
    private static final long serialVersionUID = 1L;
    
    // ----- Variables
    private String value;   // パラメータ値

    // ----- Method
    // Constructor
    public Parameter() {
        initialize();
    }

    // Initialize
    protected void initialize() {
        this.value = "";
        super.initialize();
    }

    // ----- Accessor
    public String getValue() {
        return this.value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

}
