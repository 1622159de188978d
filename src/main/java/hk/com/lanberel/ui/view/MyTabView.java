/*
 * Builds a vertical widget holding a horizontal row of equal-width text tabs and a content area
 * placed below or above that row, and tracks which tab is selected. Both constructors call
 * setupLayout to create the two containers. addTabs then fills the row, giving each tab a 1-based
 * tag, a left, center, right or indicator background, and a click handler. Clicking a different
 * tab moves the selected state and text colours and reports its 1-based index to the listener,
 * while setContent replaces whatever the content area holds. The background setters only affect
 * tabs added after they are called, but the text colours are read again on each click.
 */
package hk.com.lanberel.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.CommonUtil;
import hk.com.lanberel.leegos.trade.R;

public class MyTabView extends LinearLayout{
	/**
	 * The tab currently drawn as selected; it stays null until addTabs marks one or a tab is
	 * clicked.
	 */
	private TextView selectedTab;
	private LinearLayout tabContainer;
	private LinearLayout contentContainer;
	/**
	 * A value of 1 puts the content area above the tabs; any other value, including the XML
	 * constructor's default of 0, puts the tabs first. It is read only in setupLayout, so it must
	 * be set before that call, as the int constructor does.
	 */
	private int layoutOrder = 0;
	private int leftTabBgResId			= R.color._333333;
	private int centerTabBgResId 		= R.color._333333;
	private int rightTabBgResId 		= R.color._333333;
	private int normalTextColorResId 	= R.color.white_list_bg;
	private int pressTextColorResId 	= R.color.colorRed;
	/**
	 * Must be set before the first tab click, because the click handler calls it directly.
	 */
	private OnTabSelectedListener tabSelectedListener;
	
	public static enum TabStyle{ NORMAL, INDICATOR}
	
	public MyTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupLayout();
	}
	/**
	 * Returns the 1-based position of the first visible tab, matching the tags and listener
	 * indices, or -1 when there are no tabs or none is visible. Example: if the first tab is GONE
	 * and the second is VISIBLE, the result is 2.
	 */
	public int getFirstVisibleIndex(){
		int index = -1;
		for(int i=0;i<tabContainer.getChildCount();++i){
			if(tabContainer.getChildAt(i).getVisibility()==View.VISIBLE) {
				index=i+1;
				break;
			}
		}
		return index;
	}
	/**
	 * Returns the current content view, or null if setContent has not added one.
	 */
	public View getShowView() {
		return contentContainer.getChildAt(0);
	}
	public MyTabView(Context context, int layoutOrder) {
		super(context);
		this.layoutOrder = layoutOrder;
		setupLayout();
	}
	public void setCenterTabBgResId(int centerTabBgResId) {
		this.centerTabBgResId = centerTabBgResId;
	}

	public void setLeftTabBgResId(int leftTabBgResId) {
		this.leftTabBgResId = leftTabBgResId;
	}

	public void setNormalTextColorResId(int normalTextColorResId) {
		this.normalTextColorResId = normalTextColorResId;
	}

	public void setOnTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
		this.tabSelectedListener = tabSelectedListener;
	}

	public void setPressTextColorResId(int pressTextColorResId) {
		this.pressTextColorResId = pressTextColorResId;
	}

	public void setRightTabBgResId(int rightTabBgResId) {
		this.rightTabBgResId = rightTabBgResId;
	}
	/**
	 * Assumes the tab row still has the LinearLayout params set in setupLayout; the new margins
	 * show on the next layout pass.
	 */
	public void setTabMargins(int l, int t, int r, int b){
		((LayoutParams)tabContainer.getLayoutParams()).setMargins(l, t, r, b);
	}
	public void setViewLayoutBg(int resouceId){
		contentContainer.setBackgroundResource(resouceId);
	}
	/**
	 * Replaces the content area's params with full width and the given pixel height, which drops
	 * any weight set earlier.
	 */
	public void setViewLayoutHeight(int incpx){
		contentContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, incpx));
	}
	public void setViewLayoutParams( int incpx , int weight ){
		contentContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, incpx, weight));
	}
	/**
	 * Keeps at most one child, because the old content is removed before the new view is added. If
	 * addView throws, the error is swallowed and the area is left empty.
	 */
	public void setContent(View view) {
		try {
			contentContainer.removeAllViews();
			contentContainer.addView(view);
		}catch(Throwable t) { }
	}
	private void setupLayout() {
		setOrientation(VERTICAL);
		tabContainer = new LinearLayout(getContext());
		tabContainer.setOrientation(HORIZONTAL);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		contentContainer = new LinearLayout(getContext());
		contentContainer.setOrientation(HORIZONTAL);
		// The 8 dp gap under the tab row, converted to pixels, is applied in both layout orders.
		lp.bottomMargin = CommonUtil.dpToPx(8.0F);
		tabContainer.setLayoutParams(lp);
		contentContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		if (layoutOrder == 1) {
			this.addView(contentContainer);
			this.addView(tabContainer);
		}else {
			this.addView(tabContainer);
			this.addView(contentContainer);
		}
	}
	/**
	 * textSize is in sp and tabHeight in dp. selectedIndex is 0-based, unlike the 1-based tags,
	 * and a value outside the array leaves no tab selected. Each call appends tabs to the existing
	 * row rather than replacing it.
	 */
	public void addTabs(String[] tabArray, int textSize, int tabHeight, TabStyle style, int selectedIndex) {
		TextView tabView;
		for (int i=0; i<tabArray.length; i++) {
			tabView = new TextView(getContext());
			// A width of 0 with weight 1 splits the row equally; for example, three tabs each get
			// a third.
			LayoutParams params = new LayoutParams(0, CommonUtil.dpToPx(tabHeight), 1);
			tabView.setLayoutParams(params);
			tabView.setText(tabArray[i]);
			tabView.setGravity(Gravity.CENTER);
			tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			// Tags are 1-based, so the first tab reports 1 to the listener.
			tabView.setTag(i+1);
			
			// The last tab gets the right background, the middle tabs the center one and the first
			// tab the left one; a single tab counts as the last and gets the right background.
			// INDICATOR style uses the same drawable in every position.
			if (i==tabArray.length-1) {
				if (style==TabStyle.NORMAL)
					tabView.setBackgroundResource(rightTabBgResId);
				else tabView.setBackgroundResource(R.drawable.stock_detail_tab_indicater_bg);
 			}else if (i>0) {
				if (style==TabStyle.NORMAL)
					tabView.setBackgroundResource(centerTabBgResId);
				else tabView.setBackgroundResource(R.drawable.stock_detail_tab_indicater_bg);
			}else {
				if (style==TabStyle.NORMAL)
					tabView.setBackgroundResource(leftTabBgResId);
				else tabView.setBackgroundResource(R.drawable.stock_detail_tab_indicater_bg);
			}
			
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the tab that is already selected does nothing and sends no event.
					if (selectedTab==v) {
						return;
					}else {
						if (selectedTab != null) {
							selectedTab.setSelected(false);
							selectedTab.setTextColor(getResources().getColor(normalTextColorResId));
						}
						
						v.setSelected(true);
						selectedTab = (TextView) v;
						selectedTab.setTextColor(getResources().getColor(pressTextColorResId));
						
						tabSelectedListener.onTabSelected((Integer)v.getTag());
					}
				}
			});
			
			// The initial selection does not call the listener; only clicks do.
			if (i==selectedIndex) {
				selectedTab = tabView;
				tabView.setSelected(true);
				tabView.setTextColor(getResources().getColor(pressTextColorResId));
			}else {
				tabView.setTextColor(getResources().getColor(normalTextColorResId));
			}
			
			tabContainer.addView(tabView);
		}
		
	}
	public interface OnTabSelectedListener {
		public void onTabSelected(int index);
	}
}
