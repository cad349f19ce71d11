/*
 * Gathers named elements in an unordered hash map keyed by each element's name. Adding one whose
 * name is already present replaces the earlier entry. getAttributeSet returns the live map rather
 * than a copy, so changes made through it affect this item.
 */
package jp.co.zenrefen.filechecker.config.element;

import java.util.HashMap;
import java.util.Map;

public class Item extends NamedElement {
    // serial version uid
    private static final long serialVersionUID = 1L;

    // ----- Variables
    private Map attributeSet;           // [String,NamedElement]

    // ----- Method
    // Constructor
    public Item() {
        initialize();
    }

    // Initialize
    protected void initialize() {
        this.attributeSet = new HashMap();
        super.initialize();
    }

    // ----- Accessor
    public void addAttribute(final NamedElement attribute) {
        this.attributeSet.put(
                attribute.getName(),
                attribute);
    }

    public Map getAttributeSet() {
        return this.attributeSet;
    }
}
