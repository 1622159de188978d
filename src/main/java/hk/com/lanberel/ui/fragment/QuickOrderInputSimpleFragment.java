/*
 * Shows a product tree for quick-order input and sends item clicks, through TreeItemClickListener,
 * to a callback supplied by the host. The adapter starts on new empty node and item lists, and the
 * inherited ProductTreeFragment code fills the tree. The callback is captured when initTreeView
 * builds the click listener, so setCallback has to come first. The back button sends the broadcast
 * produced by DebugLog.newIntent through the host activity.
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

import common.util.debug.log.DebugLog;

import java.util.ArrayList;

public class QuickOrderInputSimpleFragment extends ProductTreeFragment {

    TreeItemClickListener.TreeItemCallback callback;

    @Override
    protected void initTreeView() {
        // New lists replace any previous tree contents each time the view is built.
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
        // The back action is wired only if the layout contains the button.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = DebugLog.newIntent("goBackToWatchList", "goBackToWatchList", "goBackToWatchList");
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
