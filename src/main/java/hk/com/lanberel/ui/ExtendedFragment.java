/*
 * Base class for screen fragments that passes "will appear" and "will hide" notices down a tree of
 * child fragments, found by ids the subclass supplies. The notices travel only when the host
 * activity contains the main drawer layout or lifecycle passing has been switched on. They start
 * from onResume, from onPause, or from a "calllWillAppear" broadcast caught by an inner receiver.
 * That receiver is registered at the end of onActivityCreated, after initContent and the header
 * setup, and is unregistered in onDestroyView. Attaching also records the host activity and
 * reports this fragment to the parent fragment or activity that acts as host listener.
 */
package hk.com.lanberel.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import common.util.debug.log.DebugLog;
import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;

public abstract class ExtendedFragment extends Fragment implements FragmentHost.FragmentHostListener, ContentInitializer, EventHandler {
    /**
     * Starts as an empty array, so every loop over child ids does nothing until
     * setChildFragmentIDs supplies ids.
     */
    private int[] childIds = new int[0];

    /**
     * Reacts only to the "calllWillAppear" action and restarts the appear notice from this
     * fragment. An intent with no action throws inside the try, and the error is only printed.
     */
    private class WillAppearReceiver extends BroadcastReceiver {

        private WillAppearReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    if (intent.getAction().equals("calllWillAppear")) {
                        ExtendedFragment.this.notifyAllChildWillAppear();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setCallback(FragmentCallback callback) {
    }

    /**
     * Set in onAttach only when the attaching context is an ExtendedActivity; otherwise it stays
     * null.
     */
    protected ExtendedActivity activity;
    private BroadcastReceiver willAppearReceiver;
    /**
     * Stays null until isInsideDrawer first runs; each later call overwrites it.
     */
    public Boolean insideDrawer = null;

    /**
     * When true, appear and hide notices pass to the children even if no drawer layout is present;
     * setFragmentLiveCycle changes it.
     */
    public boolean lifecycleEnabled = false;

    /**
     * Adds a hide for each child to the caller's transaction without committing it, so the caller
     * must commit. A lookup or cast failure returns false, and any hides already added stay in the
     * transaction.
     */
    public boolean hideChildFragments(FragmentTransaction aTrans) {
        try {
            FragmentManager fm = getChildFragmentManager();
            int[] fragmentIds = getChildFragmentIds();
            for (int i = 0; i < fragmentIds.length; i++) {
                aTrans.hide((ExtendedFragment) fm.findFragmentById(fragmentIds[i]));
            }
            return true;
        } catch (Throwable t) {
            DebugLog.newBuilder("showAllChildFragment failed : ").append(t.getMessage()).toString();
            t.printStackTrace();
            return false;
        }
    }

    /**
     * For each child, the detach followed by attach makes the fragment rebuild its view once the
     * caller commits. The caller owns the commit, and a failure returns false just as in
     * hideChildFragments.
     */
    public boolean showChildFragments(FragmentTransaction aTrans) {
        try {
            FragmentManager fm = getChildFragmentManager();
            int[] fragmentIds = getChildFragmentIds();
            for (int i = 0; i < fragmentIds.length; i++) {
                ExtendedFragment df = (ExtendedFragment) fm.findFragmentById(fragmentIds[i]);
                aTrans.show(df);
                aTrans.detach(df);
                aTrans.attach(df);
            }
            return true;
        } catch (Throwable t) {
            DebugLog.newBuilder("showAllChildFragment failed : ").append(t.getMessage()).toString();
            t.printStackTrace();
            return false;
        }
    }

    /**
     * onActivityCreated calls this before it adjusts the headers and registers the receiver, so
     * subclasses build their content first.
     */
    public abstract void initContent(Bundle paramBundle);

    /**
     * Walks the children depth first, but only when this fragment is not added or is hidden. When
     * onResume calls it, the fragment is added and shown, so the first test fails and no child is
     * visited. Children are reached only when the broadcast arrives at a detached or hidden
     * fragment.
     */
    public void notifyAllChildWillAppear() {
        DebugLog.newBuilder("ex_willAppear_1112 notifyAllChildWillAppear___1111 : ").append(this.getClass().getName()).toString();
        if ((!isAdded() || isHidden()) && (isInsideDrawer() || lifecycleEnabled)) {
            FragmentManager fm = getChildFragmentManager();
            int[] fragmentIds = getChildFragmentIds();
            for (int i = 0; i < fragmentIds.length; i++) {
                // Each child has its own try, so a missing id or a child that is not an
                // ExtendedFragment is skipped silently and the loop goes on.
                try {
                    String s1 = "ex_willAppear_4 : " + this.getClass().getName();
                    String s2 = "ex_notifyAllChildWillAppear : " + i + fragmentIds[i];
                    String s3 = "ex_notifyAllChildWillAppear : " + i + " " + ((ExtendedFragment) fm.findFragmentById(fragmentIds[i])).getClass();
                    ExtendedFragment viewControllerWillAppear = (ExtendedFragment) fm.findFragmentById(fragmentIds[i]);
                    String t = ("ex_willAppear_4 : " + viewControllerWillAppear.getClass().getName());
                    viewControllerWillAppear.notifyAllChildWillAppear();
                } catch (Throwable th) {
                }
            }
        }
    }

    /**
     * Unlike the appear notice, this one has no added or hidden test: whenever a drawer is present
     * or lifecycle passing is on, it recurses through every child.
     */
    public void notifyAllChildWillHidden() {
        DebugLog.newBuilder("ex_willHidden_1112 notifyAllChildWillHidden : ").append(isHidden()).toString();
        if (isInsideDrawer() || lifecycleEnabled) {
            FragmentManager fm = getChildFragmentManager();
            int[] fragmentIds = getChildFragmentIds();
            for (int i = 0; i < fragmentIds.length; i++) {
                try {
                    String s2 = "ex_willHidden_2 : " + ((ExtendedFragment) fm.findFragmentById(fragmentIds[i])).getClass().getName();
                    ((ExtendedFragment) fm.findFragmentById(fragmentIds[i])).notifyAllChildWillHidden();
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * Both getters return the same array the setter stored. The setter does not copy it, so later
     * changes the caller makes to that array are seen here.
     */
    public int[] getChildFragmentIDs() {
        return this.childIds;
    }

    public int[] getChildFragmentIds() {
        return this.childIds;
    }

    public ExtendedActivity getMActivity() {
        return this.activity;
    }

    /**
     * Checks again on every call whether the host activity has the drawer layout. Any failure,
     * such as having no activity, counts as false, and the result is kept in insideDrawer.
     */
    public boolean isInsideDrawer() {
        try {
            this.insideDrawer = Boolean.valueOf(getActivity().findViewById(R.id.mainDrawerLayout) != null);
        } catch (Throwable th) {
            this.insideDrawer = Boolean.valueOf(false);
        }
        return this.insideDrawer.booleanValue();
    }

    /**
     * Headers are hidden under tab-bar navigation; otherwise the tab-bar logout button is hidden.
     * The showHeaderText check runs afterwards and can undo the hide: with both flags true, the
     * headers end up visible.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initContent(savedInstanceState);
        this.willAppearReceiver = new WillAppearReceiver();
        TextView headerTextView;
        TextView orderHistoryHeaderTextView;
        if (ExtendedApplication.getInstance().tabBarNavigation) {
            if (getView().findViewById(R.id.headerTextView) != null) {
                headerTextView = (TextView) getView().findViewById(R.id.headerTextView);
                headerTextView.setVisibility(View.GONE);
            }

            if (getView().findViewById(R.id.orderHistoryHeaderTextView) != null) {
                orderHistoryHeaderTextView = (TextView) getView().findViewById(R.id.orderHistoryHeaderTextView);
                orderHistoryHeaderTextView.setVisibility(View.GONE);
            }
        } else {
            try {
                if (getView().findViewById(R.id.logoutButtonForTabBarNav) != null) {
                    Button button = (Button) getView().findViewById(R.id.logoutButtonForTabBarNav);
                    button.setVisibility(View.GONE);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (ExtendedApplication.getInstance().showHeaderText) {
            if (getView().findViewById(R.id.headerTextView) != null) {
                headerTextView = (TextView) getView().findViewById(R.id.headerTextView);
                headerTextView.setVisibility(View.VISIBLE);
            }

            if (getView().findViewById(R.id.orderHistoryHeaderTextView) != null) {
                orderHistoryHeaderTextView = (TextView) getView().findViewById(R.id.orderHistoryHeaderTextView);
                orderHistoryHeaderTextView.setVisibility(View.VISIBLE);
            }
        }

        // A new receiver is registered on each call, and onDestroyView removes it. Without that
        // removal the activity would keep the receiver after the view is gone.
        getActivity().registerReceiver(this.willAppearReceiver, DebugLog.newIntentFilter("calllWillAppear"));
    }

    public void onDestroyView() {
        // Cleared after unregistering, so a second onDestroyView does not unregister the same
        // receiver twice.
        if (this.willAppearReceiver != null) {
            getActivity().unregisterReceiver(this.willAppearReceiver);
            this.willAppearReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Stores the context as the activity only when its type allows it; the host notice below is
     * sent in either case.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ExtendedActivity) {
            this.activity = (ExtendedActivity) context;
        }
        // The host (a parent fragment, else the activity) is told that this child is attached.
        if (getParentFragment() instanceof FragmentHost.FragmentHostListener) {
            ((FragmentHost.FragmentHostListener) getParentFragment()).onFragmentAttached(this);
        } else if (context instanceof FragmentHost.FragmentHostListener) {
            ((FragmentHost.FragmentHostListener) context).onFragmentAttached(this);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        DebugLog.newBuilder("ExtendedFragment onCreate called ").append(getClass().toString()).toString();
        super.onCreate(savedInstanceState);
    }

    /**
     * A fragment that is added and shown, inside a drawer or with lifecycle passing on, tells its
     * children they are about to hide.
     */
    public void onPause() {
        super.onPause();
        DebugLog.newBuilder("pauseresume willHidden extendedFragment : ").append(getClass().toString()).toString();
        String status = ("ExtendedFragment_status_onPause  " + isAdded() + " " + isHidden() + " " + isVisible()) + " " + getClass();
        if (isAdded() && !isHidden()) {
            DebugLog.newBuilder("ex_willHidden_1 : ").append(getClass().getName()).toString();
            if (isInsideDrawer() || lifecycleEnabled) {
                notifyAllChildWillHidden();
            }
        }
        DebugLog.newBuilder("ExtendedFragment onPause ").append(getClass().getSimpleName()).toString();
    }

    /**
     * Mirrors onPause: an added, shown fragment passes the appear notice, but the check inside
     * notifyAllChildWillAppear then stops it before any child is reached.
     */
    public void onResume() {
        super.onResume();
        DebugLog.newBuilder("ExtendedFragment_status_onResume  ").append(isAdded()).append(" ").append(isHidden()).append(" ").append(isVisible()).append(" ").append(getClass()).toString();
        if (isAdded() && !isHidden()) {
            DebugLog.newBuilder("ex_willAppear_1 : ").append(getClass().getName()).toString();
            if (isInsideDrawer() || lifecycleEnabled) {
                notifyAllChildWillAppear();
            }
        }
    }

    public void setChildFragmentIDs(int[] childIDs) {
        this.childIds = childIDs;
    }

    /**
     * Turns on child notices for fragments that are not inside the drawer layout.
     */
    public void setFragmentLiveCycle(boolean enable) {
        this.lifecycleEnabled = enable;
    }

    /**
     * Shows or hides the fragment through the manager holding it. Each call commits its own
     * transaction.
     */
    public void setVisible(boolean visible) {
        FragmentManager fm = getFragmentManager();
        if (visible) {
            fm.beginTransaction().show(this).commit();
        } else {
            fm.beginTransaction().hide(this).commit();
        }
    }

    /**
     * Same as setVisible, but fades with the platform's fade-in and fade-out animators; each call
     * also commits its own transaction.
     */
    public void setVisibleAnimated(boolean visible) {
        FragmentManager fm = getFragmentManager();
        if (visible) {
            fm.beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out).show(this).commit();
        } else {
            fm.beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out).hide(this).commit();
        }
    }

    /**
     * By default the event is reported as not handled; subclasses override this to take events.
     */
    @Override
    public boolean handleEvent(int aWhat, int aLevel, Object aObject) {
        return false;
    }
}
