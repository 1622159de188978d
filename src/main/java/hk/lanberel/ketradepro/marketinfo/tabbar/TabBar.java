/*
 * Builds one tab per adapter page in a horizontal strip and keeps the tabs and the pager in step
 * both ways. Page changes and taps both end in select, which marks the tab, centres it and has
 * onDraw underline it. The adapter's change notices rebuild every tab. items and the strip's
 * children are filled together, so index i names the same tab in both.
 */
package hk.lanberel.ketradepro.marketinfo.tabbar;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrollable row of tabs kept in step with a ViewPager: a tap turns the page, a page change marks
 * its tab and tells the listener. The items come from the adapter, through ItemProvider when it
 * implements it, otherwise from the page titles.
 */
public class TabBar extends HorizontalScrollView {

    public interface TabBarListener {
        void onTabSelected(TabBar tabBar, TabBarItem item);
    }

    public interface ItemProvider {
        TabBarItem getTabBarItem2(int position);
    }

    private final LinearLayout strip;
    private final Paint indicatorPaint = new Paint();
    private final List<TabBarItem> items = new ArrayList<TabBarItem>();
    private ViewPager viewPager;
    private TabBarListener listener;
    /**
     * Index of the marked tab, or -1 when none is marked. onDraw and the duplicate check in select
     * both read it.
     */
    private int selectedIndex = -1;

    /**
     * Rebuilds all tabs when the adapter calls notifyDataSetChanged. It is registered only on an
     * adapter that was set before setViewPager.
     */
    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the visible width, so the equally weighted tabs share it
        // when they fit.
        setFillViewport(true);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(0xFF2A7FD4);
        setWillNotDraw(false);
    }

    public void setTabBarListener(TabBarListener listener) {
        this.listener = listener;
    }

    public List<TabBarItem> getItems() {
        return items;
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(adapterObserver);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // The pager needs its adapter before this call, or no tabs are built and no change notices
        // arrive.
        populate();
    }

    private void populate() {
        strip.removeAllViews();
        items.clear();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TabBarItem item;
            if (adapter instanceof ItemProvider) {
                item = ((ItemProvider) adapter).getTabBarItem2(i);
            } else {
                CharSequence title = adapter.getPageTitle(i);
                item = new TabBarItem(title == null ? "" : title.toString());
            }
            items.add(item);
            strip.addView(createTabView(item, i),
                    new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Reset so that, with zero pages, where markSelected returns early, no stale index is left
        // for onDraw.
        selectedIndex = -1;
        // Marks the current page without calling select, so a rebuild never fires the listener.
        markSelected(viewPager.getCurrentItem());
    }

    private View createTabView(TabBarItem item, final int position) {
        TextView tab = new TextView(getContext());
        tab.setText(item.getTitle());
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        // 12 dp in pixels; at density 2.0 this is 24 px on each side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tab.setPadding(pad, 0, pad, 0);
        if (item.getIconResId() != 0) {
            tab.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconResId(), 0, 0);
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }
                // If the pager's onPageSelected already ran select for this position, this call
                // stops at the duplicate check, so the listener hears once per change.
                select(position);
            }
        });
        return tab;
    }

    /**
     * Marks the tab and tells the listener, once per change of selection.
     */
    private void select(int position) {
        // A tap on the already selected tab, or a position outside the tabs, changes nothing and
        // tells no one.
        if (position == selectedIndex || position < 0 || position >= items.size()) {
            return;
        }
        markSelected(position);
        if (listener != null) {
            listener.onTabSelected(this, items.get(position));
        }
    }

    private void markSelected(int position) {
        if (position < 0 || position >= strip.getChildCount()) {
            return;
        }
        selectedIndex = position;
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
            tab.setAlpha(i == position ? 1f : 0.6f);
        }
        final View selected = strip.getChildAt(position);
        // Posted so the tab's position and width are read after layout has placed it.
        post(new Runnable() {
            @Override
            public void run() {
                // Centres the tab: left 400, tab 100 wide and bar 300 wide give 400 - (300 - 100)
                // / 2 = 300. Math.max stops tabs near the start from asking for a negative scroll.
                smoothScrollTo(Math.max(0, selected.getLeft() - (getWidth() - selected.getWidth()) / 2), 0);
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selectedIndex >= 0 && selectedIndex < strip.getChildCount()) {
            View tab = strip.getChildAt(selectedIndex);
            // 3 dp tall, for example 9 px at density 3.0, drawn from the tab's left to its right
            // edge along the bottom of the bar.
            float height = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
