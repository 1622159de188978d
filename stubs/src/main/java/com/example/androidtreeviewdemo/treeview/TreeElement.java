/*
 * Stand-in for the "AndroidTreeViewDemo" tree-view sample the app was built with (not a published
 * artifact): one row of a two-level (or deeper) tree. A row with children is a group; a row
 * without is a product, which carries its exchange code, product code and counter id.
 */
package com.example.androidtreeviewdemo.treeview;

public class TreeElement {

    /** parentId of a top-level row. */
    public static final int NO_PARENT = -1;

    public final int id;
    public final int parentId;
    public final int level;
    public final String title;
    public String exchangeCode;
    public String productCode;
    public String counterId;
    boolean expanded;

    public TreeElement(int id, int parentId, int level, String title) {
        this.id = id;
        this.parentId = parentId;
        this.level = level;
        this.title = title;
    }

    /** A product row under the group parentId. */
    public static TreeElement product(int id, int parentId, int level, String title, String exchangeCode,
            String productCode, String counterId) {
        TreeElement element = new TreeElement(id, parentId, level, title);
        element.exchangeCode = exchangeCode;
        element.productCode = productCode;
        element.counterId = counterId;
        return element;
    }
}
