/*
 * A horizontal scrolling tab bar for a ViewPager: setViewPager builds one TextView or ImageView
 * per adapter page inside a SlidingTabStrip and wires tab clicks and page changes back to the
 * pager. Page events reach scrollToTab, which recolors the tabs, swaps the selected tab's icon and
 * scrolls the bar so that tab sits near the left edge. While attached to a window, a TabReceiver
 * handles in-app broadcasts that switch pages, store a web page URL, or show and hide the strip.
 * The fields skipNextSelection, selectedPageId and webViewUrl are shared by tab clicks and
 * broadcasts in menu-tabbar mode. setViewPager needs an Activity context and a pager whose adapter
 * is a TabPagerAdapter.
 */
package hk.com.lanberel.ui.tabbar;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import common.util.debug.log.DebugLog;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.ui.activity.UOBOWebViewActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to
 * the user's scroll progress.
 * <p>
 * To use the component, simply add it to your view hierarchy. Then in your
 * {@link Activity} or {@link Fragment} call
 * {@link #setViewPager(ViewPager)} providing it the ViewPager this layout is being used for.
 * <p>
 * The colors can be customized via {@link #setSelectedIndicatorColors(int...)} and
 * {@link #setDividerColors(int...)}, or via a {@link TabColorizer} passed to
 * {@link #setCustomTabColorizer(TabColorizer)}.
 *
 */
public class SlidingTabLayout extends HorizontalScrollView {
	/**
	 * Holds one child view per tab, in page order; it is the only child of this scroll view.
	 */
	private final SlidingTabStrip tabStrip;

	
	/**
	 * Outside listener; PageChangeListener forwards each event to it after doing its own work.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener;
	/**
	 * Read only by setViewPager and scrollToTab, so a change takes effect on the next setViewPager
	 * call.
	 */
	private TabbarMode tabbarMode = TabbarMode.TEXT;

	/**
	 * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow.
	 */
	public BroadcastReceiver receiver = new TabReceiver();
	/**
	 * In menu mode, false means the next click on the page-ID-6 tab only selects it; true means
	 * that click opens webViewUrl or returns to selectedPageId.
	 */
	private boolean skipNextSelection = false;
	/**
	 * A view page ID, not a tab index: the last page chosen other than ID 6, used by
	 * menuCloseBtnClick and by the second click on the ID-6 tab.
	 */
	private Integer selectedPageId = 2;
	/**
	 * Side length in pixels of the square icons drawn above the text in TEXT_IMAGE mode.
	 */
	private int tabIconSize = getContext().getResources().getDimensionPixelSize(R.dimen.drawable_dp);
	
	/**
	 * Pixels taken off the screen width before it is split among tabs, e.g. width 1080, offset 120
	 * and 4 tabs give 240 px per tab.
	 */
	public int rightOffset = 0 ;


	/**
	 * Text size in dip for TEXT_IMAGE tabs; TEXT tabs use selectedTextSize.
	 */
	private float unselectedTextSize = 10.0F;
	private float selectedTextSize = 16.0F;
	/**
	 * Tab paddings in raw pixels, not dip.
	 */
	private int tabPaddingHorizontal = 0;
	private int tabPaddingVertical = 20;
	
	/**
	 * Read once at construction; setViewPager may replace the unselected, selected and background
	 * colors from the theme.
	 */
	private int unselectedTextColor = getResources().getColor(R.color.theme1_tabfragment_item_text);
	private int selectedTextColor = getResources().getColor(R.color.theme1_tabfragment_item_text_selected);
	private int selectedMenuTextColor = getResources().getColor(R.color.theme1_tabfragment_item_menu_text_selected);
	private int tabBackgroundColor = getResources().getColor(R.color.theme1_tabfragment_item_background);
	private int tabTextColor = getResources().getColor(R.color.theme1_tabfragment_tab_text);
	
	/**
	 * Background resource applied to TEXT-mode tabs when they are built.
	 */
	private int tabBackgroundResId;

	/**
	 * Background applied in scrollToTab to the selected page-ID-6 tab in menu mode.
	 */
	private int selectedMenuBackgroundResId;

	/**
	 * Gap kept left of the selected tab when scrolling: 24 dp in pixels, e.g. 72 px at density 3.
	 */
	private int titleOffset;
	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.setSelectedIndicatorColors(colors);
	}

	/**
	 * The code compares these constants directly; the int given to the constructor is not stored.
	 */
	public enum TabbarMode {
		TEXT_IMAGE(0), TEXT(1), IMAGE(2);

		TabbarMode(int mode) {
		}
	}

	public SlidingTabLayout(Context context){
		this(context, null);
	
	}
	public SlidingTabLayout(Context context, AttributeSet attrs){
		this(context, attrs, 0);
		
	}

	/**
	 * Hides the scrollbar, lets the strip stretch to the full width when the tabs are narrower
	 * than the view, and adds the strip as the single child a HorizontalScrollView allows.
	 */
	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getResources().getColor(R.color.theme1_tabfragment_tab_text_selected);
		tabBackgroundResId = R.color.theme1_tabfragment_tab_background;
		selectedMenuBackgroundResId =R.color.theme1_tabfragment_tab_menu_background_selected;
		getResources().getColor(R.color.theme1_tabfragment_menu_text_selected);

		// disable the Scroll Bar
		setHorizontalScrollBarEnabled(false);
		// Make sure that the Tab Strips fills this View
		setFillViewport(true);
		titleOffset = (int) (24 * getResources().getDisplayMetrics().density);

		tabStrip = new SlidingTabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
	}

	public boolean isHighlightEnabled() {
		return highlightEnabled;
	}

	/**
	 * In menu-tabbar mode the pager jumps to item 1 without animation; otherwise the bar scrolls
	 * to the current tab.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// viewPager stays null until setViewPager, so a view attached before that only registers
		// the receiver.
		if (viewPager != null) {
			if (ExtendedApplication.useMenuTabbar) {
				viewPager.setCurrentItem(1, false);
			} else {
				scrollToTab(viewPager.getCurrentItem(), 0);
			}

		}
		

		// These action strings must match the ones TabReceiver.onReceive compares against.
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("menuBtnClick");
		intentFilter.addAction("menuCloseBtnClick");
		intentFilter.addAction("goToPageIndex");
		intentFilter.addAction("goToPageIndexQueryDetail");
		intentFilter.addAction("webViewOpened");
		intentFilter.addAction("hideFragmentHeaderTextView");
		intentFilter.addAction("goBackToQuickOrderInput");
		intentFilter.addAction("goBackToWatchList");
		// The receiver is registered on the global context as not exported, so only this app's
		// broadcasts reach it. It is registered on every attach to a window and unregistered on detach.
		hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Pairs with the registration in onAttachedToWindow, so each attach and detach cycle registers
	 * the receiver exactly once.
	 */
	@Override
	protected void onDetachedFromWindow() {
		hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().unregisterReceiver(receiver);
		super.onDetachedFromWindow();
	}


	/**
	 * Set the custom {@link TabColorizer} to be used.
	 * <p>
	 * If you only require simple custmisation then you can use
	 * {@link #setSelectedIndicatorColors(int...)} and
	 * {@link #setDividerColors(int...)} to achieve similar effects.
	 */
	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.setCustomTabColorizer(tabColorizer);
	}

	public void setDividerColors(int... colors) {
		tabStrip.setDividerColors(colors);
	}

	/**
	 * The value is copied into the strip as tabs are added, so it only affects tabs built by a
	 * later setViewPager.
	 */
	public void setHighlightEnabled(boolean enabled) {
		highlightEnabled = enabled;
		
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	/**
	 * Only used when setViewPager computes tab widths, so call it before setViewPager.
	 */
	public void setRightOffset(int rightOffset) {
		this.rightOffset = rightOffset;
	}

	public void setTabbarMode(TabbarMode tabbarMode) {
		this.tabbarMode = tabbarMode;
	}

	ViewPager viewPager;

	/**
	 * Rebuilds every tab from scratch; passing null just clears the strip. The adapter cast throws
	 * ClassCastException for any adapter other than TabPagerAdapter, and the Activity cast fails
	 * for other contexts.
	 */
	public void setViewPager(ViewPager viewPager) {
		tabStrip.removeAllViews();
		this.viewPager = viewPager;
		if (viewPager != null) {

			// This replaces any listener already on the pager; outside code receives events
			// through setOnPageChangeListener instead.
			viewPager.setOnPageChangeListener(new PageChangeListener());
			
			TabPagerAdapter adapter = (TabPagerAdapter) this.viewPager  .getAdapter();
			TabClickListener tabClickListener = new TabClickListener();
			DebugLog.message("getImageResID populateTabStrip : 1 ").append(this.tabbarMode).toString();
			String offsetMessage = "populateTabStrip111 + " + this.rightOffset;
			// Acquire the correct screen width if the right offset is given
			Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// Width available to the tabs, before it is divided by the page count.
			int x = size.x - this.rightOffset;
			int y = size.y;

			boolean isLast = false;


			// Child index equals page index; scrollToTab, TabClickListener and TabReceiver all
			// depend on this.
			for (int i = 0; i < adapter.getCount(); i++) {
				isLast = i == adapter.getCount() - 1 ? true : false;
				final TabItem item = adapter.getPageItem(i);
				final TabbarMode mode = this.tabbarMode;
				String modeMessage = "getImageResID : 1 " + mode;
				View tabView = null;
				// Theme colors overwrite the fields themselves, so scrollToTab later uses them
				// too.
				if (ExtendedApplication.useThemeTabbarColors ) {
					unselectedTextColor = AppUtils.getThemeColor((Context) ExtendedApplication.getActivityContext((Fragment) null), R.attr.cn_tabbar_item_no_selected_text);
					selectedTextColor = AppUtils.getThemeColor((Context) ExtendedApplication.getActivityContext((Fragment) null), R.attr.cn_tabbar_item_selected_text);
					tabBackgroundColor = AppUtils.getThemeColor((Context) ExtendedApplication.getActivityContext((Fragment) null),R.attr.cn_tabbar_item_background);
				} 
				//Setting Tabbar Text & Image
				if (mode == TabbarMode.TEXT_IMAGE) {
					// TEXT_IMAGE tab: the title in unselected color and size, with an optional
					// icon above it.
					TextView textTab = new TextView(getContext());
					tabView=textTab;
					textTab.setGravity(Gravity.CENTER);
					textTab.setText(getResources().getText(item.getTitleResID()));
					textTab.setTextColor(unselectedTextColor);
					textTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unselectedTextSize);
					textTab.setSingleLine();
					int padding = 0;
					if (isLast) {
						textTab.setPadding(
								tabPaddingHorizontal,
								tabPaddingVertical,
								tabPaddingHorizontal + padding,
								tabPaddingVertical);
					} else {
						textTab.setPadding(
								tabPaddingHorizontal,
								tabPaddingVertical,
								tabPaddingHorizontal,
								tabPaddingVertical);

					}
					DebugLog.message("getImageResID before : 1 ").append(item.getImageResID()).toString();
					// An image ID of 0 means the page has no icon.
					if (item.getImageResID() != 0) {
						DebugLog.message("getImageResID inside : ").append(item.getImageResID()).toString();
						Drawable drawable = ContextCompat.getDrawable(getContext(), item.getImageResID());
						// setCompoundDrawables draws nothing unless bounds are set, hence the
						// explicit square bounds.
						drawable.setBounds(0, 0, tabIconSize, tabIconSize);
						textTab.setCompoundDrawables(null, drawable, null, null);
						textTab.setCompoundDrawablePadding(3);
					}
					// -1 is the int form of opaque white (0xFFFFFFFF), so a white color leaves the
					// default background in place.
					if (tabBackgroundColor != -1
							) {
						
					textTab.setBackgroundColor(tabBackgroundColor);
					}



				} else if (mode == TabbarMode.TEXT) {
					// TEXT tab: the same color and size whether selected or not; bold only when
					// the menu tabbar is off.
					TextView textTab = new TextView(getContext());

					textTab.setGravity(Gravity.CENTER);
					textTab.setText(getResources().getText(item.getTitleResID()));
					textTab.setTextColor(tabTextColor);
					textTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP,selectedTextSize);
					if(!ExtendedApplication.useMenuTabbar){
					textTab.setTypeface(null, Typeface.BOLD);
					}
					textTab.setSingleLine();
					tabView = textTab;

					int padding = 0;
					if (isLast) {
						textTab.setPadding(
								tabPaddingHorizontal,
								tabPaddingVertical,
								tabPaddingHorizontal + padding,
								tabPaddingVertical);
					} else {
						textTab.setPadding(
								tabPaddingHorizontal,
								tabPaddingVertical,
								tabPaddingHorizontal,
								tabPaddingVertical);

					}







					//Apply custom tab background color
					if (tabBackgroundColor != -1) {
						// The color is only tested here; the background comes from
						// tabBackgroundResId.
						textTab.setBackgroundResource(tabBackgroundResId);
					}
					// Replaces the padding set just above: 12 dp top and bottom and 6 dp left and
					// right, e.g. 24 px and 12 px at density 2.
					int padding1 = (int) (12 * getResources().getDisplayMetrics().density);
					textTab.setPadding(padding1 / 2, padding1, padding1 / 2, padding1);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 0, 10);
					textTab.setLayoutParams(lp);
				} else if (mode == TabbarMode.IMAGE) {
					// IMAGE tab: the icon is centered, and padding is applied only when an icon
					// exists.
					ImageView imgTab = new ImageView(getContext());
					tabView=imgTab;
					imgTab.setScaleType(ImageView.ScaleType.CENTER);
					if (item.getImageResID() != 0) {
						imgTab.setImageDrawable(ContextCompat.getDrawable(getContext(), item.getImageResID()));
						int padding = 0;
						imgTab.setPadding(tabPaddingHorizontal, tabPaddingVertical, tabPaddingHorizontal + padding, tabPaddingVertical);
					}
					if (tabBackgroundColor != -1) {
						
						imgTab.setBackgroundColor(tabBackgroundColor);
					}
				}

				
				View textView=tabView;
				
				
				// TextViews get an exact width and ImageViews a minimum one; integer division
				// drops the remainder, e.g. 1000 px over 3 tabs gives 333 px each.
				if (textView instanceof TextView) {
					((TextView) textView).setWidth(x / adapter.getCount());
				} else {
					textView.setMinimumWidth(x / adapter.getCount());
				}

				// One shared listener; it finds the tab index by comparing view identity.
				textView.setOnClickListener(tabClickListener);
				tabStrip.setHighlightEnabled(isHighlightEnabled());
				tabStrip.addView(textView);
				// In menu mode the tab whose page ID reads "22" as a string gets a
				// TabScrollRunnable posted with zero delay, so it runs after this pass returns.
				if (ExtendedApplication.useMenuTabbar
						&& DebugLog.message("").append(adapter.getPageItem(i).getViewPageID()).toString().equals("22")) {
					hk.lanberel.ketradepro.config.util.AppUtils.runDelayed(new TabScrollRunnable(this,i), 0);
				}
			}
		}
	}

	public static interface TabColorizer {

	}

	
	
	
	/**
	 * Returns early for an empty strip or an out-of-range index. It first resets every TextView
	 * tab to the unselected look, then gives the selected tab its selected color and icon, and
	 * finally scrolls.
	 */
	private void scrollToTab(int tabIndex, int positionOffset) {
		final int tabStripChildCount = tabStrip.getChildCount();
		if (tabStripChildCount == 0 || tabIndex < 0
				|| tabIndex >= tabStripChildCount) {
			return;
		}

		View selectedChild = tabStrip.getChildAt(tabIndex);
		TabPagerAdapter adapter = (TabPagerAdapter) this.viewPager  .getAdapter();
		int tabStripChildCountFinal = tabStrip.getChildCount();
		TabPagerAdapter adapterFinal = (TabPagerAdapter) this.viewPager.getAdapter();
		
		View selectedChildFinal = tabStrip.getChildAt(tabIndex);
		for (int i = 0; i < tabStripChildCountFinal; i++) {
			// ImageView tabs are skipped, so IMAGE mode gets no recoloring here.
			if(tabStrip.getChildAt(i) instanceof TextView){
				TextView textindex= (TextView)tabStrip.getChildAt(i);
				textindex.setTextColor(unselectedTextColor);
				
				TextView textindex2= (TextView)tabStrip.getChildAt(i);
				// setBackgroundColor replaces the background resource TEXT tabs received in
				// setViewPager.
				textindex2.setBackgroundColor(tabBackgroundColor);
														
				if (tabbarMode == TabbarMode.TEXT_IMAGE) {
					{
						if(adapterFinal.getPageItem(i).getImageResID() != 0){
							Drawable drawable = ContextCompat.getDrawable(getContext(), adapterFinal.getPageItem(i).getImageResID());
							drawable.setBounds(0, 0, tabIconSize, tabIconSize);
							TextView textindex1= (TextView)tabStrip.getChildAt(i);
							textindex1.setCompoundDrawables(null, drawable, null, null);
							textindex1.setCompoundDrawablePadding(3);
						}
						if (ExtendedApplication.useMenuTabbar) {
							// In menu mode a page-ID-6 tab keeps the menu text color even when it
							// is not selected.
							if (adapterFinal.getPageItem(i).getViewPageID() == 6){
								TextView textindex3= (TextView)tabStrip.getChildAt(i);
								textindex3.setTextColor(selectedMenuTextColor);
							}
						}
					}
				}
			}

		}
		if(selectedChildFinal instanceof TextView){
			TextView textchild= (TextView)selectedChildFinal;
			textchild.setTextColor(selectedTextColor);
			if (tabbarMode == TabbarMode.TEXT_IMAGE) {
				{
					// Whether an icon exists is judged by the normal image ID, but the drawable
					// loaded is the selected one.
					if(adapterFinal.getPageItem(tabIndex).getImageResID() != 0){
						Drawable drawable = ContextCompat.getDrawable(getContext(), adapterFinal.getPageItem(tabIndex).getSelectedImageResID());
						drawable.setBounds(0, 0, tabIconSize, tabIconSize);
						TextView selectedTab= (TextView)selectedChildFinal;
						selectedTab.setCompoundDrawables(null, drawable, null, null);
						selectedTab.setCompoundDrawablePadding(3);
					}
					if (ExtendedApplication.useMenuTabbar) {
						if (adapterFinal.getPageItem(tabIndex).getViewPageID() == 6){
							TextView selectedTab= (TextView)selectedChildFinal;
							selectedTab.setTextColor(selectedMenuTextColor);
							selectedTab.setBackgroundResource(selectedMenuBackgroundResId);

						}
					}
				}
			}
		}
		if (selectedChild != null) {
			// Target scroll is tab left plus drag offset, less titleOffset except for the first
			// tab at rest: left 480, offset 0, titleOffset 72 gives scrollTo(408), while tab 0 at
			// rest gives 0.
			int extraOffset =positionOffset+ selectedChild.getLeft();
			if (tabIndex > 0 || positionOffset > 0) {
					extraOffset -= titleOffset;

			}
			// HorizontalScrollView clamps this to its scroll range, so targets near either end
			// stop at the edge.
			scrollTo(extraOffset, 0);
		}
	}

	private boolean highlightEnabled = true;

	/**
	 * Keeps the strip indicator and the bar scroll in step with the pager, then forwards every
	 * event to pageChangeListener.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Starts at 0, which equals ViewPager.SCROLL_STATE_IDLE.
		 */
		private int scrollState;

		@Override
		public void onPageScrolled(int position,
				float positionOffset,
				int positionOffsetPixels) {

			int tabStripChildCount = tabStrip.getChildCount();
			if ((tabStripChildCount == 0) || (position < 0)
					|| (position >= tabStripChildCount)) {
				return;
			}

			tabStrip.onViewPagerPageChanged(position, positionOffset);

			View selectedTitle = tabStrip.getChildAt(position);
			// Converts the page fraction to pixels of the current tab, e.g. 0.5 × 200 px = 100 px.
			int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle
					.getWidth()) : 0;

			// Runs on every scroll callback, so tab colors and scroll position follow the drag
			// continuously.
			scrollToTab(position, extraOffset);

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position,
						positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// During a drag or settle onPageScrolled already moves the bar; only an idle selection
			// needs to update it here.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.onViewPagerPageChanged(position, 0f);
				scrollToTab(position, 0);
			}

			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

	}

	/**
	 * Without the menu tabbar a click just animates to that page. In menu mode, IDs of 10 or more
	 * animate there; other IDs below 10 jump without animation and become selectedPageId; ID 6
	 * selects itself on the first click, then opens webViewUrl or returns to selectedPageId on the
	 * next one.
	 */
	private class TabClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				if (v == tabStrip.getChildAt(i)) {
					if (ExtendedApplication.useMenuTabbar) {
						TabPagerAdapter adapter = (TabPagerAdapter) viewPager  .getAdapter();
						final int viewPageId = adapter.getPageItem(i).getViewPageID();
						if (viewPageId < 10) {
							if (viewPageId == 6) {
								if (viewPageId == 6) {
									if (skipNextSelection == false) {
										skipNextSelection = true;
										viewPager.setCurrentItem(i, false);

									} else {
										if (!webViewUrl.isEmpty()) {
											// Opens the web view with an action bar and back
											// button but no menu button.
											final Intent intent = new Intent(getContext(), UOBOWebViewActivity.class);
											intent.putExtra(ActionBarFragment.EXTRA_FLAG_ACTION_BAR, true);
											intent.putExtra(ActionBarFragment.EXTRA_FLAG_BACK_BUTTON, true);
											intent.putExtra(ActionBarFragment.EXTRA_FLAG_MENU_BUTTON, false);
											intent.putExtra(UOBOWebViewActivity.CONTENT_URL_KEY, webViewUrl);

											getContext().startActivity(intent);
										} else {
											for (int j = 0; j < tabStrip.getChildCount(); j++) {
												// IDs are compared as strings; break stops at the
												// first tab whose ID matches selectedPageId and
												// resets the flag and URL.
												if (DebugLog.message("").append(adapter.getPageItem(j).getViewPageID()).toString().equals(DebugLog.message("").append(selectedPageId).toString())) {
													skipNextSelection = false;
													webViewUrl = "";
													viewPager.setCurrentItem(j, false);
													break;
												}
											}
										}
									}
								}
							} else {
								selectedPageId = viewPageId;
								skipNextSelection = false;
								webViewUrl = "";
								viewPager.setCurrentItem(i, false);
							}
						} else {
							viewPager.setCurrentItem(i);
						}
					}else {
						viewPager.setCurrentItem(i);
					}
					// Only one child can match, so the search ends after handling it.
					return;
				}
			}
		}
	}

	/**
	 * URL from the last webViewOpened broadcast; an empty string means none is pending, and it is
	 * cleared whenever a page other than ID 6 is chosen.
	 */
	private String webViewUrl = "";

	/**
	 * Each broadcast carries one action, so at most one branch below runs. Page IDs from extras
	 * are matched against each page's view page ID as strings.
	 */
	private class TabReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			if (intent == null) {
				return;
			}
			// Any Throwable, such as a NullPointerException when an expected extra is absent, is
			// caught and printed, which ends handling of that broadcast only.
			try {
				final TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
				if (intent.getAction().equals("menuBtnClick")) {
					// Every tab whose ID matches is selected in turn, so the last match is the
					// page left showing.
					String tabIndex = intent.getExtras().get("barID").toString();
					if (tabIndex != null) {
						for (int i = 0; i < tabStrip.getChildCount(); i++) {
							if ((""+adapter.getPageItem(i).getViewPageID()).equals(tabIndex)) {
								selectedPageId = adapter.getPageItem(i).getViewPageID();
								viewPager.setCurrentItem(i,false);
							}
						}
						skipNextSelection = false;
					}
				}
				// Returns the pager to the page remembered in selectedPageId.
				if (intent.getAction().equals("menuCloseBtnClick")) {
					for (int i = 0; i < tabStrip.getChildCount(); i++) {
						if ((""+adapter.getPageItem(i).getViewPageID()).equals(String.valueOf(selectedPageId))) {
							viewPager.setCurrentItem(i,false);
						}
					}
				}

				if (intent.getAction().equals("goToPageIndex")) {
					// Despite its name, this extra is compared against page IDs, not tab
					// positions.
					final String tabIndex = intent.getExtras().get("tabIndex").toString();

					// Runs after a 10 ms delay through hk.lanberel.ketradepro.config.util.AppUtils. Landing on page ID 6 sets
					// skipNextSelection, so the next click on that tab takes the second-click
					// path. Any other page becomes selectedPageId and the pending URL is cleared.
					hk.lanberel.ketradepro.config.util.AppUtils.runDelayed(new Runnable() {
						@Override
						public void run() {
							if (tabIndex != null) {
								for (int i = 0; i < tabStrip.getChildCount(); i++) {
									if (DebugLog.message("").append(adapter.getPageItem(i).getViewPageID()).toString().equals(tabIndex)) {
										viewPager.setCurrentItem(i, false);
										if (adapter.getPageItem(i).getViewPageID() != 6) {
											selectedPageId = adapter.getPageItem(i).getViewPageID();
											webViewUrl = "";
											skipNextSelection = false;
										} else {
											skipNextSelection = true;
										}

									}
								}
							}
						}
					}, 10);
				}

				if (intent.getAction().equals("goToPageIndexQueryDetail")) {
					// If fromFragment is absent, the exception is thrown before any pending flag
					// is set.
					String fromFragment = intent.getExtras().get("fromFragment").toString();
					// Sets the pending flag that matches queryDetailTabIndex 0, 1 or 2; any other
					// value sets none, and the page switch below still runs.
					if (ExtendedApplication.queryDetailTabIndex == 0) {
						ExtendedApplication.firstQueryDetailPending = 1;
					} else if (ExtendedApplication.queryDetailTabIndex == 1) {
						ExtendedApplication.secondQueryDetailPending = 1;
					} else if (ExtendedApplication.queryDetailTabIndex == 2) {
						ExtendedApplication.thirdQueryDetailPending = 1;
					}
					hk.lanberel.ketradepro.config.util.AppUtils.runDelayed(new Runnable() {
						@Override
						public void run() {
								for (int i = 0; i < tabStrip.getChildCount(); i++) {
									// After 10 ms the pager moves to the tab with page ID 1, with
									// the same ID-6 bookkeeping as goToPageIndex.
									if (DebugLog.message("").append(adapter.getPageItem(i).getViewPageID()).toString().equals("1")) {
										viewPager.setCurrentItem(i, false);
										if (adapter.getPageItem(i).getViewPageID() != 6) {
											selectedPageId = adapter.getPageItem(i).getViewPageID();
											webViewUrl = "";
											skipNextSelection = false;
										} else {
											skipNextSelection = true;
										}
									}
								}
						}
					}, 10);
				}

				if (intent.getAction().equals("webViewOpened")) {
					// Stored for the next second click on the page-ID-6 tab.
					webViewUrl = intent.getExtras().get("webViewOpened").toString();
				}

				if (intent.getAction().equals("goBackToQuickOrderInput")) {
					// Only the value "show" acts; any other value leaves visibility unchanged.
					String tabVisibility = intent.getExtras().get("hideTabbar").toString();
					if (tabVisibility.equals("show"))
						tabStrip.setVisibility(View.VISIBLE);
				}

					if (intent.getAction().equals("goBackToWatchList")) {
						String tabVisibility = intent.getExtras().get("hideTabbar").toString();
						if (tabVisibility.equals("show")){
							tabStrip.setVisibility(View.VISIBLE);
						}
					}

				if (intent.getAction().equals("hideFragmentHeaderTextView")) {
					String tabVisibility = intent.getExtras().get("hideTabbar").toString();
					// On "hide" the whole strip becomes GONE whenever there is at least one tab;
					// it returns only with "show" from goBackToQuickOrderInput or
					// goBackToWatchList.
					if (tabVisibility.equals("hide")) {
						for (int i = 0; i < tabStrip.getChildCount(); i++) {
							if ((""+adapter.getPageItem(i).getViewPageID()).equals("11")) {

							} else if (("" + adapter.getPageItem(i).getViewPageID()).equals("12")) {

							} else if (("" + adapter.getPageItem(i).getViewPageID()).equals("21")) {

							} else if (("" + adapter.getPageItem(i).getViewPageID()).equals("22")) {

							}
							tabStrip.setVisibility(View.GONE);

						}
					}
				}
			}catch(Throwable t){
				t.printStackTrace();
			}
		}

	}
}
