/*
 * Builds and drives the top bar of a screen from a layout holding left-drawer, right-drawer, back
 * and title views. Once the activity exists, onActivityCreated wires the three buttons to the host
 * activity. It then passes the starting intent to applyExtras, which shows or hides each part from
 * boolean extras. Many public constant names resolve to the same few key strings, so callers using
 * different names still write the same extra. Every setter looks its view up again through
 * findView and does nothing while the fragment has no view. The drawer setters also lock or unlock
 * the host's drawers when the host is an ExtendedActivity.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;

/**
 * Top bar of a screen: left-drawer or back button, header title and right (menu) button. The
 * starting intent's boolean extras choose what shows; each extra key has several names in the
 * callers, and the names of one key share its value.
 */
public class ActionBarFragment extends Fragment {

    /**
     * Shared start of every key string below. Two names alias each other exactly when they are
     * assigned the same constant, since the key families differ only in the suffix.
     */
    private static final String KEY_PREFIX = "hk.com.lanberel.actionbar.";

    /** Show the back button (in the place of the left-drawer button). */
    public static final String EXTRA_SHOW_BACK = KEY_PREFIX + "SHOW_BACK";
    /**
     * Each name from here to the end of this group holds the same string as EXTRA_SHOW_BACK. An
     * extra put under any of them is therefore read by applyExtras as the back-button flag,
     * whatever the name says.
     */
    public static final String EXTRA_SHOW_BACK_BUTTON = EXTRA_SHOW_BACK;
    public static final String EXTRA_BACK_BUTTON = EXTRA_SHOW_BACK;
    public static final String EXTRA_BACK_ENABLED = EXTRA_SHOW_BACK;
    public static final String EXTRA_FLAG_1 = EXTRA_SHOW_BACK;
    public static final String EXTRA_FLAG_BACK_BUTTON = EXTRA_SHOW_BACK;
    public static final String KEY_SHOW_BACK_BUTTON = EXTRA_SHOW_BACK;
    public static final String showBackButton = EXTRA_SHOW_BACK;
    public static final String showBackButtonKey = EXTRA_SHOW_BACK;
    public static final String showBackButtonExtraKey = EXTRA_SHOW_BACK;
    public static final String backButtonVisibleKey = EXTRA_SHOW_BACK;
    public static final String hideLeftButtonExtra = EXTRA_SHOW_BACK;
    public static final String final_full_screen_pram = EXTRA_SHOW_BACK;
    public static final String s = EXTRA_SHOW_BACK;

    /** Show the header title. */
    public static final String EXTRA_SHOW_TITLE = KEY_PREFIX + "SHOW_TITLE";
    /**
     * Each name in this group holds the same string as EXTRA_SHOW_TITLE, so applyExtras reads a
     * value put under any of them as the header-title flag.
     */
    public static final String EXTRA_SHOW_HOME = EXTRA_SHOW_TITLE;
    public static final String EXTRA_HEADER = EXTRA_SHOW_TITLE;
    public static final String EXTRA_DETAIL_ENABLED = EXTRA_SHOW_TITLE;
    public static final String EXTRA_FLAG_2 = EXTRA_SHOW_TITLE;
    public static final String EXTRA_SHOW_SEARCH_BUTTON = EXTRA_SHOW_TITLE;
    public static final String KEY_SHOW_CLOSE_BUTTON = EXTRA_SHOW_TITLE;
    public static final String showTitle = EXTRA_SHOW_TITLE;
    public static final String showCloseButtonKey = EXTRA_SHOW_TITLE;
    public static final String showTitleExtraKey = EXTRA_SHOW_TITLE;
    public static final String titleVisibleKey = EXTRA_SHOW_TITLE;
    public static final String hideRightButtonExtra = EXTRA_SHOW_TITLE;
    public static final String final_show_menu_pram_key = EXTRA_SHOW_TITLE;
    public static final String u = EXTRA_SHOW_TITLE;

    /** Show the right (menu) button. */
    public static final String EXTRA_SHOW_MENU = KEY_PREFIX + "SHOW_MENU";
    /**
     * Each name in this group holds the same string as EXTRA_SHOW_MENU, so applyExtras reads a
     * value put under any of them as the right-button flag.
     */
    public static final String EXTRA_SHOW_MENU_BUTTON = EXTRA_SHOW_MENU;
    public static final String EXTRA_MENU_ENABLED = EXTRA_SHOW_MENU;
    public static final String EXTRA_HAS_MENU = EXTRA_SHOW_MENU;
    public static final String EXTRA_FLAG_3 = EXTRA_SHOW_MENU;
    public static final String EXTRA_FLAG_MENU_BUTTON = EXTRA_SHOW_MENU;
    public static final String KEY_SHOW_MENU_BUTTON = EXTRA_SHOW_MENU;
    public static final String showRightButton = EXTRA_SHOW_MENU;
    public static final String showMenuButtonKey = EXTRA_SHOW_MENU;
    public static final String showMenuExtraKey = EXTRA_SHOW_MENU;
    public static final String menuVisibleKey = EXTRA_SHOW_MENU;
    public static final String showBackButtonExtra = EXTRA_SHOW_MENU;
    public static final String final_show_action_bar_pram_key = EXTRA_SHOW_MENU;
    public static final String m = EXTRA_SHOW_MENU;

    /** Show the left-drawer button. */
    public static final String EXTRA_SHOW_LEFT_DRAWER = KEY_PREFIX + "SHOW_LEFT_DRAWER";
    public static final String EXTRA_LEFT_DRAWER = EXTRA_SHOW_LEFT_DRAWER;

    /** Show the whole bar. */
    public static final String EXTRA_SHOW_ACTION_BAR = KEY_PREFIX + "SHOW_ACTION_BAR";
    public static final String EXTRA_FLAG_ACTION_BAR = EXTRA_SHOW_ACTION_BAR;

    // Screen options carried with the bar's extras and read by the screens themselves.
    public static final String EXTRA_SHOW_SEARCH = KEY_PREFIX + "SHOW_SEARCH";
    public static final String EXTRA_SHOW_DELETE = KEY_PREFIX + "SHOW_DELETE";
    public static final String EXTRA_SHOW_SELECT_ALL = KEY_PREFIX + "SHOW_SELECT_ALL";
    public static final String EXTRA_SHOW_TABBAR = KEY_PREFIX + "SHOW_TABBAR";
    public static final String EXTRA_PASSCODE_SETUP = KEY_PREFIX + "PASSCODE_SETUP";
    public static final String EXTRA_CHECK_PASSCODE = KEY_PREFIX + "CHECK_PASSCODE";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false so the fragment manager adds it. Listeners
        // and extras are applied later, once the activity is created.
        return inflater.inflate(R.layout.view_sec_actionbar, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is set by now, so findView can reach the buttons. If the layout lacks one of
        // them, the result is null and its listener is skipped.
        View left = findView(R.id.leftDrawerOpenActionButton);
        if (left != null) {
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing when the host is not an ExtendedActivity or the fragment is
                    // detached, since a null activity fails instanceof.
                    if (getActivity() instanceof ExtendedActivity) {
                        ((ExtendedActivity) getActivity()).openLeftDrawer();
                    }
                }
            });
        }
        View right = findView(R.id.rightDrawerOpenActionButton);
        if (right != null) {
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof ExtendedActivity) {
                        ((ExtendedActivity) getActivity()).openRightDrawer();
                    }
                }
            });
        }
        View back = findView(R.id.backActionButton);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back acts like the host activity's own back handling; a detached fragment
                    // ignores the tap.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                }
            });
        }
        // Runs after the layout's defaults exist, so only extras that are present override them. A
        // detached fragment passes null and nothing changes.
        applyExtras(getActivity() == null ? null : getActivity().getIntent());
    }

    /** Applies the extras the starting intent carries; an absent extra leaves the layout's state. */
    protected void applyExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        // Showing back also hides the left-drawer button and locks the start drawer. A false back
        // flag only hides back and leaves the drawer button as it was.
        if (intent.hasExtra(EXTRA_SHOW_BACK)) {
            // hasExtra is also true for a non-boolean value under the key. getBooleanExtra then
            // returns the default given here: false for back and menu, true for drawer, title and
            // bar.
            boolean showBack = intent.getBooleanExtra(EXTRA_SHOW_BACK, false);
            setbackButtonVisible(showBack);
            if (showBack) {
                setLeftDrawerVisible(false);
            }
        }
        // Checked after the back flag, so it wins. With back true and left drawer true, back
        // shows, and the drawer button is hidden and then shown again, so both show.
        if (intent.hasExtra(EXTRA_SHOW_LEFT_DRAWER)) {
            setLeftDrawerVisible(intent.getBooleanExtra(EXTRA_SHOW_LEFT_DRAWER, true));
        }
        if (intent.hasExtra(EXTRA_SHOW_TITLE)) {
            setVisibility(R.id.headerLogoTextView, intent.getBooleanExtra(EXTRA_SHOW_TITLE, true));
        }
        if (intent.hasExtra(EXTRA_SHOW_MENU)) {
            setRightDrawerVisible(intent.getBooleanExtra(EXTRA_SHOW_MENU, false));
        }
        // Applied last, and it hides the whole root. Parts shown above then take no space.
        if (intent.hasExtra(EXTRA_SHOW_ACTION_BAR)) {
            setVisible(intent.getBooleanExtra(EXTRA_SHOW_ACTION_BAR, true));
        }
    }

    protected View findView(int id) {
        View root = getView();
        // Null before onCreateView has returned or after the view is destroyed, so every setter
        // below is a no-op in those states.
        return root == null ? null : root.findViewById(id);
    }

    protected void setVisibility(int id, boolean visible) {
        View view = findView(id);
        if (view != null) {
            // GONE rather than INVISIBLE, so a hidden part gives its room back to the other views
            // in the bar.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows or hides the left-drawer button; a hidden button also locks the drawer closed. */
    public void setLeftDrawerVisible(boolean visible) {
        // The button changes first. The drawer lock needs an ExtendedActivity host, so with any
        // other host only the button changes.
        setLeftDrawerWithoutDrawerLayoutVisible(visible);
        if (getActivity() instanceof ExtendedActivity) {
            ((ExtendedActivity) getActivity()).setDrawerEnabled(Gravity.START, visible);
        }
    }

    /** Shows or hides the right (menu) button; a hidden button also locks the right drawer. */
    public void setRightDrawerVisible(boolean visible) {
        // Gravity.END is the drawer the right button opens through openRightDrawer.
        setVisibility(R.id.rightDrawerOpenActionButton, visible);
        if (getActivity() instanceof ExtendedActivity) {
            ((ExtendedActivity) getActivity()).setDrawerEnabled(Gravity.END, visible);
        }
    }

    /** The left-drawer button alone, for screens without a drawer layout. */
    public void setLeftDrawerWithoutDrawerLayoutVisible(boolean visible) {
        setVisibility(R.id.leftDrawerOpenActionButton, visible);
    }

    public void setbackButtonVisible(boolean visible) {
        setVisibility(R.id.backActionButton, visible);
    }

    /**
     * Same as setbackButtonVisible; neither method locks or unlocks a drawer.
     */
    public void setbackButtonWithoutDrawerLayoutVisible(boolean visible) {
        setbackButtonVisible(visible);
    }

    public void setheaderLogoTextViewStr(String text) {
        View view = findView(R.id.headerLogoTextView);
        // A view that is not a TextView is left untouched. Otherwise the title is also made
        // visible, which overrides a false title flag applied earlier by applyExtras.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setPortfolioRefreshButtonVisible(boolean visible) {
        // These ids are looked up like the others, so a layout without them makes this call a
        // no-op and the getters return null.
        setVisibility(R.id.portfolioRefreshButton, visible);
    }

    public View getPortfolioRefreshButton() {
        return findView(R.id.portfolioRefreshButton);
    }

    public ImageButton getWatchlistEditButton() {
        View view = findView(R.id.watchlistEditButton);
        // Null both when the view is absent and when it is another View type.
        return view instanceof ImageButton ? (ImageButton) view : null;
    }

    public void setVisible(boolean visible) {
        // Acts on the fragment's own root view, not on its container; with no view yet nothing
        // changes.
        View root = getView();
        if (root != null) {
            root.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
