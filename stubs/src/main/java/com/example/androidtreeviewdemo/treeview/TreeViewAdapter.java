/*
 * Stand-in for the "AndroidTreeViewDemo" tree-view sample the app was built with (not a published
 * artifact): a list adapter over the rows of a tree that are shown now (the top-level rows and the
 * children of expanded rows), indented by level.
 */
package com.example.androidtreeviewdemo.treeview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class TreeViewAdapter extends BaseAdapter {

    private static final int INDENT_DP = 24;

    private final ArrayList<TreeElement> shown;
    private final ArrayList<TreeElement> all;
    private final LayoutInflater inflater;

    /**
     * shown: the rows on screen, in order (usually the top-level rows at first); all: every row
     * of the tree. Both lists are kept, so rows added to them later show after a data change.
     */
    public TreeViewAdapter(ArrayList<TreeElement> shown, ArrayList<TreeElement> all, LayoutInflater inflater) {
        this.shown = shown;
        this.all = all;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return shown.get(position).id;
    }

    public boolean hasChildren(TreeElement element) {
        for (TreeElement e : all) {
            if (e.parentId == element.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a closed group (its children appear under it) or closes an open one (all its shown
     * descendants go).
     */
    public void toggle(TreeElement element) {
        int position = shown.indexOf(element);
        if (position < 0) {
            return;
        }
        if (element.expanded) {
            element.expanded = false;
            int end = position + 1;
            while (end < shown.size() && shown.get(end).level > element.level) {
                shown.get(end).expanded = false;
                end++;
            }
            shown.subList(position + 1, end).clear();
        } else {
            element.expanded = true;
            int insertAt = position + 1;
            for (TreeElement e : all) {
                if (e.parentId == element.id) {
                    shown.add(insertAt++, e);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        TreeElement element = shown.get(position);
        String marker = hasChildren(element) ? (element.expanded ? "\u25BE " : "\u25B8 ") : "";
        row.setText(marker + (element.title == null ? "" : element.title));
        float density = row.getResources().getDisplayMetrics().density;
        int indent = (int) ((INDENT_DP * element.level + 16) * density);
        row.setPadding(indent, row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
        return row;
    }
}
