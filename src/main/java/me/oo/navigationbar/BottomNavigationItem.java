package me.oo.navigationbar;

/**
 * One tab of a {@link BottomNavigationBar}: an icon resource and a title.
 */
public class BottomNavigationItem {

    private final int iconRes;
    private final String title;

    public BottomNavigationItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    int getIconRes() {
        return iconRes;
    }

    String getTitle() {
        return title;
    }
}
