/*
 * Product tree picker for quick order input that builds on ProductTreeFragment but adds a
 * caller-supplied tree item callback and a back button. The initTreeView override creates empty
 * node and item lists, binds a TreeViewAdapter to the product list view, and routes item clicks
 * through a TreeItemClickListener built with treeCallback. setCallback must be called before
 * initTreeView builds that listener, because the listener keeps the value the field held then, and
 * a later call does not reach it.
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

public class QuickOrderInputFragment extends ProductTreeFragment {
    TreeItemClickListener.TreeItemCallback treeCallback;

    @Override
    protected void initTreeView() {
        // Both lists start empty; the adapter below receives these same list objects.
        nodes = new ArrayList<>();
        items = new ArrayList<>();
        ListView productSelectListView = (ListView) getView().findViewById(R.id.productSelectListView);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        TreeViewAdapter mTreeViewAdapter = new TreeViewAdapter(nodes, items, inflater);
        // treeCallback is read once here, so a null callback at this point stays null for this
        // listener.
        TreeItemClickListener TreeItemClickListener = new TreeItemClickListener(mTreeViewAdapter, treeCallback);

        productSelectListView.setAdapter(mTreeViewAdapter);
        productSelectListView.setOnItemClickListener(TreeItemClickListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Button backActionButton = (Button) this.getView().findViewById(R.id.quick_order_backActionButton);

        // The layout may not contain a back button, so a listener is attached only when one is
        // found.
        if (backActionButton != null) {
            backActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The broadcast uses the action "goBackToQuickOrderInput" and asks for the tab
                    // bar to be shown through the "hideTabbar" extra set to "show".
                    Intent intent = new Intent();
                    intent.setAction("goBackToQuickOrderInput");
                    intent.putExtra("goBackToQuickOrderInput", "goBackToQuickOrderInput");
                    intent.putExtra("hideTabbar", "show");
                    getActivity().sendBroadcast(intent);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the layout variant that carries the callback-driven product list and the back
        // button.
        return inflater.inflate(R.layout.view_quick_order_input_with_callback, container, false);
    }

    public void setCallback(TreeItemClickListener.TreeItemCallback treeCallback) {
        this.treeCallback = treeCallback;
    }
}
