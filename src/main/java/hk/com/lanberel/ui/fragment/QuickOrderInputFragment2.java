/*
 * Shows a product tree for quick-order input in a list view and sends item clicks, through
 * TreeItemClickListener, to a callback supplied by the host. initTreeView starts the adapter on
 * new empty node and item lists, and the inherited ProductTreeFragment code fills the tree. The
 * callback is read when the click listener is built, so setCallback must be called before
 * initTreeView runs; a later call does not reach the listener. The back button asks the watch-list
 * screen to return by broadcast and to show the tab bar again.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.example.androidtreeviewdemo.treeview.TreeItemClickListener;
import com.example.androidtreeviewdemo.treeview.TreeViewAdapter;

import hk.com.lanberel.leegos.trade.R;

import java.util.ArrayList;

public class QuickOrderInputFragment2 extends ProductTreeFragment {

    TreeItemClickListener.TreeItemCallback callback;

    @Override
    protected void initTreeView() {
        // Fresh lists are created on every call, and the new adapter is handed these lists.
        nodes = new ArrayList<>();
        items = new ArrayList<>();

        ListView listView = (ListView) getView().findViewById(R.id.productSelectListView);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService
                (Activity.LAYOUT_INFLATER_SERVICE);
        final TreeViewAdapter adapter = new TreeViewAdapter(nodes, items,
                layoutInflater);
        final TreeItemClickListener itemClickListener = new TreeItemClickListener(adapter,
                callback);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Button backButton = (Button) getView().findViewById(R.id.quick_order_backActionButton);
        // Nothing is wired when the inflated layout has no back button.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The broadcast carries the action, the same text as an extra, and hideTabbar
                    // set to "show".
                    intent.setAction("goBackToWatchList");
                    intent.putExtra("goBackToWatchList", "goBackToWatchList");
                    intent.putExtra("hideTabbar", "show");

                    getActivity().sendBroadcast(intent);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_quick_order_input_with_callback, container, false);
    }

    public void setCallback(TreeItemClickListener.TreeItemCallback callback) {
        this.callback = callback;
    }

}
