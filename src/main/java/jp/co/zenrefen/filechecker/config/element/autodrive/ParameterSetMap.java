/*
 * A sorted map of parameter sets keyed by their order number as text. Keys therefore sort as
 * strings, so order 10 ("10") comes before order 2 ("2").
 */
package jp.co.zenrefen.filechecker.config.element.autodrive;

import java.util.TreeMap;

public class ParameterSetMap extends TreeMap {
    private static final long serialVersionUID = 1L;

    public ParameterSetMap() {
        initialize();
    }
    
    private void initialize() {
    }
    
    // ----- Accessor
    // keyed by the set's order as a string
    public void addParameterSet(ParameterSet parameterSet) {
        this.put(
                String.valueOf(parameterSet.getOrder()),
                parameterSet);
    }
}
