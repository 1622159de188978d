/*
 * Describes one tab: title and image resource IDs for the normal and selected states, optional
 * string forms of them, a numeric page ID, and the page itself, given either as a ready fragment
 * or as a fragment class. getFragment returns the set fragment, or builds one from the class on
 * first use and keeps it, so a set fragment always wins over the class.
 */
package hk.com.lanberel.ui.tabbar;

import hk.com.lanberel.ui.ExtendedFragment;

public class TabItem {
    private int imageResID;
    private int selectedImageResID;
    private int titleResID;
    private String imageResIDString;
    private String titleResIDString;
    /**
     * Raw Class; it must name an ExtendedFragment subclass, otherwise the cast in getFragment
     * fails and surfaces as IllegalStateException.
     */
    private Class fragmentClass;
    private ExtendedFragment fragment;
    /**
     * Stays 0 unless setViewPageID is called; the tab bars broadcast this value when the tab is
     * shown.
     */
    private int viewPageID;

    public ExtendedFragment getFragment() {
        try
        {
            // Creates the page once and caches it; the class needs an accessible no-argument
            // constructor. Any failure, including having neither a fragment nor a class, throws
            // IllegalStateException. Nothing is cached then, so the next call tries again.
            if(fragment!=null)
                return fragment;
            fragment =(ExtendedFragment)fragmentClass.newInstance();
            return fragment;

        }catch(Exception ee)
        {
            throw new IllegalStateException("Cannot create tab page", ee);
        }
    }

    public Class getFragmentClass() {
        return fragmentClass;
    }

    public int getImageResID() {
        return imageResID;
    }
    public String getImageResIDString() {
        return imageResIDString;
    }
    public int getSelectedImageResID() {
        return selectedImageResID;
    }

    public int getTitleResID() {
        return titleResID;
    }
    public String getTitleResIDString() {
        return titleResIDString;
    }
    public int getViewPageID() {
        return viewPageID;
    }

    /**
     * Replaces the cached page; setting null makes the next getFragment build a fresh one from the
     * class.
     */
    public void setFragment(ExtendedFragment fragment) {
        this.fragment = fragment;
    }

    public void setFragmentClass(Class fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    public void setImageResID(int imageResID) {
        this.imageResID = imageResID;
    }
    public void setImageResIDString(String imageResIDString) {
        this.imageResIDString = imageResIDString;
    }
    public void setSelectedImagesResID(int selectedImageResID) {
        this.selectedImageResID = selectedImageResID;
    }

    public void setTitleResID(int titleResID) {
        this.titleResID = titleResID;
    }
    public void setTitleResIDString(String titleResIDString) {
        this.titleResIDString = titleResIDString;
    }
    public void setViewPageID(int viewPageID) {
        this.viewPageID = viewPageID;
    }
}
