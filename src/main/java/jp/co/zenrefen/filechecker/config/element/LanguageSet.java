/*
 * Collects named elements in an unordered hash map keyed by name, where a later add with the same
 * name replaces the earlier one. Any NamedElement is accepted, not only languages.
 */
package jp.co.zenrefen.filechecker.config.element;

import java.util.HashMap;
import java.util.Map;

public class LanguageSet {
    // ----- Variables
    private Map languageMap;        // [String,Language]

    // ----- Method
    // Constructor
    public LanguageSet() {
        initialize();
    }

    // Initialize
    private void initialize() {
        this.languageMap = new HashMap();
    }

    // ----- Accessor
    public void addLanguage(final NamedElement language) {
        this.languageMap.put(
                language.getName(),
                language);
    }

    public Map getLanguageMap() {
        return this.languageMap;
    }
}
