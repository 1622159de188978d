/*
 * Stand-in for the "AndroidTreeViewDemo" tree-view sample the app was built with (not a published
 * artifact): a tap on a group opens or closes it; a tap on a product reports the product.
 */
package com.example.androidtreeviewdemo.treeview;

import android.view.View;
import android.widget.AdapterView;

public class TreeItemClickListener implements AdapterView.OnItemClickListener {

    /** Told which product row was chosen. */
    public interface TreeItemCallback {
        void onReturnFromProduct(String exchangeCode, String productCode, String counterId);
    }

    private final TreeViewAdapter adapter;
    private final TreeItemCallback callback;

    public TreeItemClickListener(TreeViewAdapter adapter, TreeItemCallback callback) {
        this.adapter = adapter;
        this.callback = callback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TreeElement element = (TreeElement) adapter.getItem(position);
        if (adapter.hasChildren(element)) {
            adapter.toggle(element);
        } else if (callback != null) {
            callback.onReturnFromProduct(element.exchangeCode, element.productCode, element.counterId);
        }
    }
}
