package hk.lanberel.ketradepro.marketinfo.tabbar;

/**
 * Title and optional icon (drawable resource id, 0 for none) of one tab.
 */
public class TabBarItem {
    private final String title;
    private final int iconResId;

    public TabBarItem(String title) {
        this(title, 0);
    }

    public TabBarItem(String title, int iconResId) {
        this.title = title;
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }
}
