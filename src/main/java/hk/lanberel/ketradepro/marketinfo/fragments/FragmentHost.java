package hk.lanberel.ketradepro.marketinfo.fragments;

import android.app.Fragment;

/**
 * A screen that hosts fragments: it is told when a child fragment attaches, so it can wire the
 * child to itself.
 */
public final class FragmentHost {

    private FragmentHost() {
    }

    public interface FragmentHostListener {
        /** Called by a child fragment once it is attached to this host. */
        void onFragmentAttached(Fragment fragment);

        /** The host is coming into view: its children are told in turn. */
        void notifyAllChildWillAppear();

        /** The host is going out of view: its children are told in turn. */
        void notifyAllChildWillHidden();
    }
}
