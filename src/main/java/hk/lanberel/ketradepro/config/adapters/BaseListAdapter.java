package hk.lanberel.ketradepro.config.adapters;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items. Subclasses create a row in createItemView and fill it in
 * bindView; the ViewHolder keeps each row's view lookups.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * Row root plus the child views looked up so far.
     */
    public static class ViewHolder {
        private View rootView;
        private final SparseArray<View> views = new SparseArray<View>();

        public View getRootView() {
            return rootView;
        }

        public View findView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = rootView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }

        public TextView findTextView(int id) {
            return (TextView) findView(id);
        }
    }

    private List<T> items;

    public BaseListAdapter(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public abstract View createItemView(int position, ViewGroup parent, ViewHolder holder);

    public abstract void bindView(int position, ViewHolder holder, T item);

    /**
     * The parent's context inflates, so the row takes the theme of the list.
     */
    protected View inflateView(int layoutResId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    /**
     * Shows the given list (kept, not copied) and redraws.
     */
    public void setItems(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    protected List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            holder = new ViewHolder();
            convertView = createItemView(position, parent, holder);
            holder.rootView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(position, holder, getItem(position));
        return convertView;
    }
}
