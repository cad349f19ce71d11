/*
 * Holds a named string value that starts empty; the setter stores whatever it is given, including
 * null, and getValue returns it unchanged.
 */
package jp.co.zenrefen.filechecker.config.element;

public class Attribute extends NamedElement {
    // serial version uid
    private static final long serialVersionUID = 1L;

    // ----- Variables
    private String value;

    // ----- Method
    // Constructor
    public Attribute() {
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
