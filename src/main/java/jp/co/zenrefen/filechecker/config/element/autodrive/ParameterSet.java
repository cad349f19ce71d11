/*
 * Keeps three separate hash maps of parameters: command-line, order-option and output. Each is
 * keyed by parameter name, so a repeated name overwrites the earlier entry. The order number is
 * what ParameterSetMap uses as this set's key. It must therefore be set before the set is added
 * there, because changing it afterwards does not move the entry.
 */
package jp.co.zenrefen.filechecker.config.element.autodrive;

import java.util.HashMap;
import java.util.Map;

public class ParameterSet {
    // ----- Variables
    private Map commandLineParameterMap;    // [String,Parameter] コマンドラインパラメータ
    private Map orderOptionParameterMap;    // [String,Parameter] オーダーオプションパラメータ
    private Map outputParameterMap;         // [String,Parameter] アウトプットパラメータ
    private int order;

    // ----- Method
    // Constructor
    public ParameterSet() {
        initialize();
    }

    // Initialize
    private void initialize() {
        this.commandLineParameterMap = new HashMap();
        this.orderOptionParameterMap = new HashMap();
        this.outputParameterMap = new HashMap();
        // If setOrder is never called, every set keeps order 0. Several such sets added to a
        // ParameterSetMap all share the key "0", and only the last one remains.
        this.order = 0;
    }

    // ----- Accessor
    public void addCommandLineParameter(final Parameter commandLineParameter) {
        this.commandLineParameterMap.put(
                commandLineParameter.getName(),
                commandLineParameter);
    }
    
    public void addOrderOptionParameter(final Parameter orderOptionParameter) {
        this.orderOptionParameterMap.put(
                orderOptionParameter.getName(),
                orderOptionParameter);
    }
    
    public void addOutputParameter(final Parameter outputParameter) {
        this.outputParameterMap.put(
                outputParameter.getName(),
                outputParameter);
    }
    
    /**
     * These getters return the live maps, so entries can be added or removed through them
     * directly.
     */
    public Map getCommandLineParameterMap() {
        return this.commandLineParameterMap;
    }

    public Map getOrderOptionParameterMap() {
        return this.orderOptionParameterMap;
    }

    public Map getOutputParameterMap() {
        return this.outputParameterMap;
    }
    
    public int getOrder() {
        return this.order;
    }
    
    public void setOrder(final int order) {
        this.order = order;
    }
    
}
