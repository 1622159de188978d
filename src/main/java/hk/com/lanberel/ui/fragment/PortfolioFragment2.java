/*
 * Builds a vertical page of two frame containers, totals on top and positions filling the rest,
 * and places a child fragment in each through this fragment's own child manager. The containers
 * get generated ids that are saved and restored with the instance state, so children the manager
 * restores after recreation find their containers again. initContent adds both children only when
 * none is present yet, and the appear and hide notifications are forwarded to each child that is
 * an ExtendedFragment.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import hk.com.lanberel.ui.ExtendedFragment;

/**
 * Portfolio page: the account totals (PortfolioSummaryFragment) above every position of the
 * account (PortfolioFragment without a market filter). Appear and hide are passed to both.
 */
public class PortfolioFragment2 extends ExtendedFragment {

    /** The children sit in this fragment's own manager, so they are not given to the host's transactions as child ids. */
    private int summaryContainerId;
    /**
     * Zero means no id has been assigned yet.
     */
    private int positionsContainerId;

    public PortfolioFragment2() {
        setFragmentLiveCycle(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout summary = new FrameLayout(getActivity());
        // Reusing the saved ids keeps restored children attached to containers with the same ids
        // they were added to.
        if (savedInstanceState != null) {
            summaryContainerId = savedInstanceState.getInt("summaryContainerId", 0);
            positionsContainerId = savedInstanceState.getInt("positionsContainerId", 0);
        }
        // View.generateViewId never returns zero, so zero marks a missing id; if either is missing
        // both are regenerated together.
        if (summaryContainerId == 0 || positionsContainerId == 0) {
            summaryContainerId = View.generateViewId();
            positionsContainerId = View.generateViewId();
        }
        summary.setId(summaryContainerId);
        layout.addView(summary, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout positions = new FrameLayout(getActivity());
        positions.setId(positionsContainerId);
        // Zero height with weight 1 gives the positions all the space left below the summary,
        // which wraps its content.
        layout.addView(positions, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("summaryContainerId", summaryContainerId);
        outState.putInt("positionsContainerId", positionsContainerId);
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        FragmentManager fm = getChildFragmentManager();
        // Only the summary container is checked: after a restore both children already exist, and
        // adding them again would stack duplicates.
        if (fm.findFragmentById(summaryContainerId) == null) {
            fm.beginTransaction()
                    .add(summaryContainerId, new PortfolioSummaryFragment())
                    .add(positionsContainerId, PortfolioFragment.newInstance(""))
                    .commit();
        }
    }

    @Override
    public void notifyAllChildWillAppear() {
        // Both containers are visited; a child that is absent or not an ExtendedFragment is
        // skipped.
        for (int id : new int[]{summaryContainerId, positionsContainerId}) {
            Fragment child = getChildFragmentManager().findFragmentById(id);
            if (child instanceof ExtendedFragment) {
                ((ExtendedFragment) child).notifyAllChildWillAppear();
            }
        }
    }

    @Override
    public void notifyAllChildWillHidden() {
        // Mirrors the appear loop, so every child told it will appear is also told it will hide.
        for (int id : new int[]{summaryContainerId, positionsContainerId}) {
            Fragment child = getChildFragmentManager().findFragmentById(id);
            if (child instanceof ExtendedFragment) {
                ((ExtendedFragment) child).notifyAllChildWillHidden();
            }
        }
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
    }
}
