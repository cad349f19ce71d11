/*
 * Holds the name and display order shared by serializable configuration elements; subclasses call
 * initialize() from their constructors to reset both.
 */
package jp.co.zenrefen.filechecker.config.element;

import java.io.Serializable;

/**
 * 名前と表示順を持つ設定要素の基底クラス
 */
public class NamedElement implements Serializable {
    // serial version uid
    private static final long serialVersionUID = 1L;

    // ----- Variables
    private String name;        // 名称
    private int displayOrder;   // 表示順

    // ----- Method
    /**
     * 初期化処理を行います。各サブクラスのコンストラクタから呼ばれます。
     */
    protected void initialize() {
        // The reset gives name the value "" and displayOrder the value 0. An instance built
        // without any initialize() call keeps name null.
        this.name = "";
        this.displayOrder = 0;
    }

    // ----- Accessor
    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public int getDisplayOrder() {
        return this.displayOrder;
    }

    public void setDisplayOrder(final int displayOrder) {
        this.displayOrder = displayOrder;
    }
}
