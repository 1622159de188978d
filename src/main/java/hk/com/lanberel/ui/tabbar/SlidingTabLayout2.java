/*
 * Provides a horizontally scrolling tab bar kept in step with a ViewPager. setViewPager builds one
 * view per adapter page inside a TabStrip, each sized to an equal share of the screen width minus
 * rightOffset, and installs a page-change listener that moves the strip's indicator, recolors tabs
 * and scrolls the bar as pages change. Tab clicks and app broadcasts drive the pager the other
 * way, through shared state (selectedPageId, pendingWebView, webViewUrl) that decides whether page
 * ID 6 shows its page, opens a web view activity, or returns to the last other page. The receiver
 * is registered on attach and unregistered on detach, and onAttachedToWindow only picks an initial
 * page if setViewPager has already run.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.activity.UOBOWebViewActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.util.AppUtils;

public class SlidingTabLayout2 extends HorizontalScrollView {
	
	/** Colorizer for the tabs. Set with
	 {@link #setCustomTabColorizer(TabColorizer)}. */
	public interface TabColorizer {

	}

	/**
	 * Holds one child view per adapter page, so tab positions and pager positions share the same
	 * indices throughout the class.
	 */
	private final TabStrip tabStrip;
	/**
	 * Pixels subtracted from the selected tab's left edge when scrolling, so that tab is not flush
	 * with the left edge.
	 */
	private int scrollOffset;
	/**
	 * Pixels taken off the screen width before it is divided among the tabs in populateTabStrip.
	 */
	public int rightOffset;
	private int horizontalPadding;
	private int verticalPadding;
	private float textSize;
	/**
	 * Despite its name, used as the text size of every tab in TEXT mode, not as a size applied on
	 * selection.
	 */
	private float selectedTextSize;
	private boolean highlightEnabled;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private int textColor;
	private int selectedTextColor;
	private int tabBackgroundColor;
	/**
	 * A resource ID rather than a color value; applied with setBackgroundResource in TEXT mode.
	 */
	private int tabBackgroundRes;
	/**
	 * Text color used for TEXT mode tabs, which scrollToTab later replaces with textColor or
	 * selectedTextColor.
	 */
	private int tabTextColor;
	private TabMode tabMode;
	ViewPager viewPager;
	public BroadcastReceiver receiver;
	/**
	 * Set after a first click on page ID 6; the next click on that tab then opens the web view or
	 * falls back to selectedPageId.
	 */
	private boolean pendingWebView;
	/**
	 * A view page ID, not a tab index, of the last page chosen other than ID 6; tabs are searched
	 * by this ID to return to it.
	 */
	private Integer selectedPageId;
	private int iconSize;
	/**
	 * URL reported by the webViewOpened broadcast; the empty string means none is known, which
	 * sends a repeat click on page ID 6 back to selectedPageId.
	 */
	private String webViewUrl;
	/**
	 * Selects which kind of view populateTabStrip builds for each tab and whether scrollToTab
	 * swaps icons.
	 */
	public static enum TabMode {
		TEXT_IMAGE, // 0
		TEXT, // 1
		IMAGE // 2
	}

	public SlidingTabLayout2(Context context) {
		this(context, null);
	}

	public SlidingTabLayout2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.tabMode = SlidingTabLayout2.TabMode.TEXT;
		this.textSize = 10;
		this.selectedTextSize = 16;
		this.horizontalPadding = 0;
		this.verticalPadding = 20;
		this.textColor = getResources().getColor(R.color.theme1_tabfragment_item_text);
		this.selectedTextColor = getResources().getColor(R.color.theme1_tabfragment_item_text_selected);
		this.tabBackgroundColor = getResources().getColor(R.color.theme1_tabfragment_item_background);
		this.tabTextColor = getResources().getColor(R.color.theme1_tabfragment_tab_text);
		getResources().getColor(R.color.theme1_tabfragment_tab_text_selected);
		this.tabBackgroundRes = R.color.theme1_tabfragment_tab_background;
		getResources().getColor(R.color.theme1_tabfragment_menu_text_selected);
		this.receiver = new NavigationReceiver();
		this.pendingWebView = false;
		this.selectedPageId = 2;
		this.iconSize = getContext().getResources().getDimensionPixelSize(R.dimen.drawable_dp);
		this.webViewUrl = "";
		this.highlightEnabled = true;
		
		// Disable the Scroll Bar
		setHorizontalScrollBarEnabled(false);
		// Make sure that the Tab Strips fills this View
		setFillViewport(true);

		// Converts 24 dp to pixels; at density 2.0 this gives 48.
		this.scrollOffset = (int) (24 * getResources().getDisplayMetrics().density);
		this.rightOffset = 0;

		// The strip is the scroll view's single child; setFillViewport makes it at least as wide
		// as the bar.
		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Set the custom {@link TabColorizer} to be used.
	 */
	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.setCustomTabColorizer(tabColorizer);
	}

	/**
	 * Sets the colors to be used for indicating the selected tab.
	 */
	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.setSelectedIndicatorColors(colors);
	}

	/**
	 * Sets the colors to be used for tab dividers.
	 */
	public void setDividerColors(int... colors) {
		tabStrip.setDividerColors(colors);
	}

	/**
	 * Set the {@link ViewPager.OnPageChangeListener} listener.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}
	
	/**
	 * Set the right offset of the widget
	 */
	public void setRightOffset(int offset) {
		this.rightOffset = offset;
	}
	
	/**
	 * Only tabs built after this call use the new mode, since populateTabStrip reads it, but
	 * scrollToTab reads it immediately.
	 */
	public void setTabbarMode(TabMode mode) {
		this.tabMode = mode;
	}

	/**
	 * Set the {@link ViewPager} whose pages are shown as tabs.
	 */
	public void setViewPager(ViewPager viewPager) {
		// Old tabs are cleared first; with a null pager the strip stays empty.
		this.tabStrip.removeAllViews();
		this.viewPager = viewPager;
		if (viewPager != null) {
			// Replaces any listener already on the pager; outside listeners are reached only
			// through setOnPageChangeListener, which PageChangeListener forwards to.
			viewPager.setOnPageChangeListener(new PageChangeListener());
			populateTabStrip();
		}
	}
	
	public boolean isHighlightEnabled() {
		return highlightEnabled;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (viewPager != null) {
			// In menu tab mode the pager jumps to index 1 without animation; otherwise only the
			// bar is scrolled to the current item.
			if (ExtendedApplication.isMenuTabMode) {
				viewPager.setCurrentItem(1, false);
			} else {
				scrollToTab(viewPager.getCurrentItem(), 0);
			}
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("menuBtnClick");
		filter.addAction("menuCloseBtnClick");
		filter.addAction("goToPageIndex");
		filter.addAction("webViewOpened");
		filter.addAction("hideFragmentHeaderTextView");
	    filter.addAction("goBackToQuickOrderInput");
		// Registered on the global context with RECEIVER_NOT_EXPORTED, so only broadcasts from
		// inside the app are delivered; onDetachedFromWindow must undo it.
		hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onDetachedFromWindow() {
		hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().unregisterReceiver(receiver);
		super.onDetachedFromWindow();
	}
	
	public void setHighlightEnabled(boolean enableHighlight) {
		this.highlightEnabled = enableHighlight;
	}

	/**
	 * Create the tabs in the tab layout from the adapter's page items.
	 */
	private void populateTabStrip() {
		// The adapter must be a TabPagerAdapter; any other adapter makes this cast throw
		// ClassCastException.
		TabPagerAdapter adapter = (TabPagerAdapter)viewPager.getAdapter();
		TabClickListener tabClickListener = new TabClickListener();
		
		 String str = "getImageResID populateTabStrip : 1 " + this.tabMode;
		 String str2= "populateTabStrip111 + " + rightOffset;
		 // Needs the view's context to be an Activity to reach the window manager.
		 Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// Each tab later gets width / count; for a 1080-pixel screen, rightOffset 0 and 4
			// pages, each tab is 270 pixels.
			int width = size.x - rightOffset;
			int height = size.y;
			
		for (int i = 0; i < adapter.getCount(); i++) {
			
			boolean lastTab = (i == adapter.getCount() - 1);
			View tabView = null;
			TabItem pageItem = adapter.getPageItem(i);
			TabMode mode = this.tabMode;
			
			 String s2 = "getImageResID : 1 " + mode ;
			// In the CN theme the colors are re-read from theme attributes, overwriting the
			// resource colors set in the constructor.
			if(ExtendedApplication.isCnTheme) {
				this.textColor = AppUtils.getThemeColor((Context) ExtendedApplication.getActivityContext((Fragment) null), R.attr.cn_tabbar_item_no_selected_text);
				this.selectedTextColor = AppUtils.getThemeColor((Context) ExtendedApplication.getActivityContext((Fragment) null), R.attr.cn_tabbar_item_selected_text);
				this.tabBackgroundColor = AppUtils.getThemeColor((Context) ExtendedApplication.getActivityContext((Fragment) null), R.attr.cn_tabbar_item_background);
			}
			
			if (mode == TabMode.TEXT_IMAGE) { 
				TextView textView = new TextView(getContext());
				// Gravity 17 is Gravity.CENTER, centering text and icon in the tab.
				textView.setGravity(17);
				textView.setText(getResources().getText(pageItem.getTitleResID()));
				textView.setTextColor(this.textColor);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.textSize);
				textView.setSingleLine();
				if (lastTab) {
					textView.setPadding(this.horizontalPadding, this.verticalPadding,
							this.horizontalPadding, this.verticalPadding);
				} else {
					textView.setPadding(this.horizontalPadding, this.verticalPadding,
							this.horizontalPadding, this.verticalPadding);
				}
				 String ss2 = "getImageResID before : 1 " + pageItem.getImageResID(); 
				// A zero image ID means no icon; otherwise the drawable is bounded to an iconSize
				// square and drawn above the text.
				if (pageItem.getImageResID() != 0) {
					String sss = "getImageResID inside : " + pageItem.getImageResID(); 
					Drawable drawable = ContextCompat.getDrawable(getContext(), pageItem.getImageResID());
					drawable.setBounds(0, 0, iconSize, iconSize);
					textView.setCompoundDrawables(null, drawable, null, null);
					textView.setCompoundDrawablePadding(3);
				}
				// The background is left unset when the configured color is opaque white.
				if (this.tabBackgroundColor != 0xffffffff) {
					textView.setBackgroundColor(this.tabBackgroundColor);
				}
				tabView = textView;
			} else if (mode == TabMode.TEXT) { 
				TextView textView = new TextView(getContext());
				textView.setGravity(17);
				textView.setText(getResources().getText(pageItem.getTitleResID()));
				textView.setTextColor(this.tabTextColor);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.selectedTextSize);
				textView.setTypeface((Typeface) null, Typeface.BOLD);
				textView.setSingleLine();
				if (lastTab) {
					textView.setPadding(this.horizontalPadding, this.verticalPadding,
							this.horizontalPadding, this.verticalPadding);
				} else {
					textView.setPadding(this.horizontalPadding, this.verticalPadding,
							this.horizontalPadding, this.verticalPadding);
				}
				if (this.tabBackgroundColor != 0xffffffff) {
					textView.setBackgroundResource(tabBackgroundRes);
				}
				// Overrides the padding set above: at density 3.0 this gives 36 pixels top and
				// bottom and 18 pixels left and right.
				float density = getResources().getDisplayMetrics().density;
				int padding = (int)(12 * density);
				textView.setPadding(padding/2, padding, padding/2, padding);
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
				);
				// Adds a 10-pixel bottom margin below each TEXT mode tab.
				params.setMargins(0,0,0,10);
		        textView.setLayoutParams(params);
				
				tabView = textView;
			} else if (mode == TabMode.IMAGE) { // image mode
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				if (pageItem.getImageResID() != 0) {
					imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), pageItem.getImageResID()));
					imageView.setPadding(this.horizontalPadding, this.verticalPadding,
							this.horizontalPadding, this.verticalPadding);
				}
				if (this.tabBackgroundColor != 0xffffffff) {
					imageView.setBackgroundColor(this.tabBackgroundColor);
				}
				
				tabView = imageView;
			}
			
			View tabTextView = tabView;
			// Text tabs get an exact width; image tabs get only a minimum width and may grow
			// wider.
			if (tabTextView instanceof TextView) {
				((TextView) tabTextView).setWidth(width / adapter.getCount());
			} else {
				tabTextView.setMinimumWidth(width / adapter.getCount());
			}
			// One listener is shared by every tab; it finds the clicked tab's index by comparing
			// view identity.
			tabTextView.setOnClickListener(tabClickListener);
			
			tabStrip.setHighlightEnabled(isHighlightEnabled());
			tabStrip.addView(tabTextView);

			// In menu tab mode the tab whose view page ID is 22 gets a TabScrollRunnable2 posted
			// with its index.
			if(ExtendedApplication.isMenuTabMode) {
				 String barID = "" + adapter.getPageItem(i).getViewPageID();
				 if (barID.equals("22")) {
					 hk.lanberel.ketradepro.config.util.AppUtils.postDelayed(new TabScrollRunnable2(this, i), 0L);
				 }
			}
		}
	}

	/**
	 * Set the tab scrolling position
	 */
	private void scrollToTab(int position, int positionOffset) {
		final int tabStripChildCount = tabStrip.getChildCount();
		// Guards against an empty strip or an out-of-range position, which would make getChildAt
		// return null.
		if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
			return;
		}

		View selectedChild = tabStrip.getChildAt(position);
		TabPagerAdapter adapter = (TabPagerAdapter)viewPager.getAdapter();

	    int childCount = tabStrip.getChildCount();
	    TabPagerAdapter adapter2 = (TabPagerAdapter)viewPager.getAdapter();
	    View selectedTab = tabStrip.getChildAt(position);
	    
	    // First resets every text tab to the unselected color, background and normal icon, so only
	    // the selected tab keeps its highlight after the next block.
	    for (int i=0; i < childCount; ++i) {
	    	View nextChild = tabStrip.getChildAt(i);
	      if (nextChild instanceof TextView) {
	        ((TextView) tabStrip.getChildAt(i)).setTextColor(this.textColor);
	        ((TextView) tabStrip.getChildAt(i)).setBackgroundColor(this.tabBackgroundColor);
	        if (tabMode==TabMode.TEXT_IMAGE&&adapter2.getPageItem(i).getImageResID()!=0) {
	        	Drawable drawable = ContextCompat.getDrawable(getContext(), adapter2.getPageItem(i).getImageResID());
	        	drawable.setBounds(0, 0, iconSize, iconSize);
	        	((TextView) tabStrip.getChildAt(i)).setCompoundDrawables(null, drawable, null, null);
	          ((TextView) tabStrip.getChildAt(i)).setCompoundDrawablePadding(3); 
	        }
	      }
	    }
	    if (selectedTab instanceof TextView) {
	      TextView selectedTextView = (TextView) tabStrip.getChildAt(position);
	      selectedTextView.setTextColor(this.selectedTextColor);
	      // The check uses the normal image ID while the drawable comes from the selected image
	      // ID.
	      if (tabMode==TabMode.TEXT_IMAGE&&adapter2.getPageItem(position).getImageResID()!=0) {
	    	  Drawable drawable = ContextCompat.getDrawable(getContext(), adapter2.getPageItem(position).getSelectedImageResID());
	    	  drawable.setBounds(0, 0, iconSize, iconSize);
	    	  selectedTextView.setCompoundDrawables(null, drawable, null, null);
	        selectedTextView.setCompoundDrawablePadding(3);
	      }
	    }

		if (selectedChild != null) {
			// Scroll target is the tab's left edge plus the in-page offset; for position 2 with
			// left 540, offset 0 and scrollOffset 48 this scrolls to 492, while position 0 at rest
			// scrolls to its own left edge.
			int extraOffset = selectedChild.getLeft() +
					positionOffset;

			if (position > 0 || positionOffset > 0) {
				// If we're not at the first child and are mid-scroll, make sure we obey the offset
				extraOffset -= scrollOffset;
			}
			this.scrollTo(extraOffset, 0);
		}
	}

	/**
	 * ViewPager Page Change Listener
	 *
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Last state reported by the pager; onPageSelected uses it to tell taps from swipes.
		 */
		private int scrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int tabStripChildCount = tabStrip.getChildCount();
			if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
				return;
			}

			// Update the Tab Strip
			tabStrip.onPageScrolled(position, positionOffset);

			View selectedTitle = tabStrip.getChildAt(position);
			// Turns the fraction into pixels across the current tab; 0.5 of a 270-pixel tab gives
			// 135.
			int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
			scrollToTab(position, extraOffset);

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Only when idle, such as after setCurrentItem without a drag; during a drag or settle
			// onPageScrolled already keeps the strip and scroll in step.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.onPageScrolled(position, 0f);
				scrollToTab(position, 0);
			}

			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			this.scrollState = state;

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	/**
	 * ViewPager Tab Click Listener
	 * 
	 */
	private class TabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Finds the clicked tab's index; a view not in the strip does nothing.
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				if (v == tabStrip.getChildAt(i)) {
					String marketName = "";
					if(ExtendedApplication.isMenuTabMode) {
						TabPagerAdapter adapter = (TabPagerAdapter)viewPager.getAdapter();
						int viewPageID = adapter.getPageItem(i).getViewPageID();
						
						// In menu tab mode, IDs below 10 other than 6 record the ID, clear web
						// view state and switch without animation.
						if(viewPageID < 10) {
							if(viewPageID != 6) {
								selectedPageId = viewPageID;
								pendingWebView = false;
								webViewUrl = "";
								viewPager.setCurrentItem(i, false);
								return;
							} else {
								if(viewPageID == 6) {
									// First click on page ID 6 only shows its page and marks it
									// pending.
									if(!pendingWebView) {
										pendingWebView = true;
										viewPager.setCurrentItem(i, false);
										return;
									} else {
										// Second click opens the web view activity with back and
										// close buttons and no menu; pendingWebView stays true, so
										// further clicks open it again.
										if(!"".equals(webViewUrl)) {
											Intent intent=new Intent(getContext(),UOBOWebViewActivity.class);
											intent.putExtra(ActionBarFragment.KEY_SHOW_BACK_BUTTON, true);
											intent.putExtra(ActionBarFragment.KEY_SHOW_CLOSE_BUTTON, true);
											intent.putExtra(ActionBarFragment.KEY_SHOW_MENU_BUTTON, false);
											intent.putExtra(UOBOWebViewActivity.CONTENT_URL_KEY, webViewUrl );
											getContext().startActivity(intent);
										} else {
											// With no URL known, returns to the tab whose page ID
											// matches selectedPageId; if none matches, nothing
											// changes.
											for (int j = 0; j < tabStrip.getChildCount(); j++) {
												String pageId = ""+adapter.getPageItem(j).getViewPageID();
												if(pageId.equals("" + selectedPageId)) {
													pendingWebView = false;
													webViewUrl = "";
													viewPager.setCurrentItem(j, false);
													return;
												}
											}
										}
									}
								}
							}
						} else {
							// Page IDs of 10 or more switch with animation and leave the web view
							// state as it is.
							viewPager.setCurrentItem(i);
						}
					} else {
						// Outside menu tab mode the index picks a market name, with every index
						// from 2 up sharing the default; the index is stored and a reload
						// broadcast is sent before switching pages.
						switch (i) {
						case 0:
							marketName = "SHA";
							break;
						case 1:
							marketName = "HKEX";
							break;
						default:
							marketName = "US";
							break;
						}
						ExtendedApplication.currentMarketIndex = i;
						hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().sendBroadcast(hk.lanberel.ketradepro.config.util.AppUtils.createIntent("CNReloadStock","currentMarket", marketName));
	                    viewPager.setCurrentItem(i);
					}
					return;
				}
			}
		}
	}
	
	private class NavigationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent is ignored; the try block below turns any other failure, such as a
			// missing extra or a null pager, into a printed stack trace instead of a crash.
			if (intent == null) {
				return;
			}
			try {
				TabPagerAdapter adapter = (TabPagerAdapter)viewPager.getAdapter();
				// Separate ifs rather than else-ifs; each intent has one action, so at most one
				// branch runs.
				if(intent.getAction().equals("menuBtnClick")) {
					// The barID extra is compared as a string with each page ID; if several tabs
					// match, the last one wins.
					String barID = intent.getExtras().get("barID").toString();
					if(barID != null) {
						for (int i = 0; i < tabStrip.getChildCount(); i++) {
							String pageId = "" + adapter.getPageItem(i).getViewPageID();
							if(pageId.equals(barID)) {
								selectedPageId = adapter.getPageItem(i).getViewPageID();
								viewPager.setCurrentItem(i, false);
							}
						}
						// Pending state is cleared even when no tab matched barID.
						pendingWebView = false;
					}
				}
				// Returns to the page recorded in selectedPageId, as the fallback click path does.
				if(intent.getAction().equals("menuCloseBtnClick")) {
					for (int i = 0; i < tabStrip.getChildCount(); i++) {
						String pageId = "" + adapter.getPageItem(i).getViewPageID();
						if(pageId.equals(""+selectedPageId)) {
							viewPager.setCurrentItem(i, false);
						}
					}
				}
				
				if(intent.getAction().equals("goToPageIndex")) {
					// The extra is matched against view page IDs, not tab positions; the switch
					// runs after a 10 ms post.
					final String tabIndex = intent.getExtras().get("tabIndex").toString();
					hk.lanberel.ketradepro.config.util.AppUtils.postDelayed(new Runnable() {
						public void run() {
							if(tabIndex != null) {
								for (int i = 0; i < tabStrip.getChildCount(); i++) {
									String pageId = ""+adapter.getPageItem(i).getViewPageID();
									if(pageId.equals(tabIndex)) {
										viewPager.setCurrentItem(i, false);
										// Landing on page ID 6 marks it pending, so the next click
										// on that tab goes to the web view or back; any other ID
										// becomes the new return target.
										if(adapter.getPageItem(i).getViewPageID() != 6) {
											selectedPageId = adapter.getPageItem(i).getViewPageID();
											webViewUrl = "";
											pendingWebView = false;
										} else {
											pendingWebView = true;
										}
									}
								}
							}
						}
					}, 10L);
				}
				
				if(intent.getAction().equals("webViewOpened")) {
					// Stores the opened URL so a repeat click on page ID 6 can reopen it.
					webViewUrl = intent.getExtras().get("webViewOpened").toString();
				}
				
				if(intent.getAction().equals("goBackToQuickOrderInput")) {
					String hideTabbar = intent.getExtras().get("hideTabbar").toString();
					if(hideTabbar.equals("show")) {
						// Only the "show" value restores the strip; other values leave it as it
						// is.
						tabStrip.setVisibility(View.VISIBLE);
					}
				}
				
				if(intent.getAction().equals("hideFragmentHeaderTextView")) {
					String hideTabbar = intent.getExtras().get("hideTabbar").toString();
					if(hideTabbar.equals("hide")) {
						// Hides the whole strip if any tab has page ID 11 or 12.
						for (int i = 0; i < tabStrip.getChildCount(); i++) {
							String pageId = ""+adapter.getPageItem(i).getViewPageID();
							if(pageId.equals("11") || pageId.equals("12")) {
								tabStrip.setVisibility(View.GONE);
							}
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

}
