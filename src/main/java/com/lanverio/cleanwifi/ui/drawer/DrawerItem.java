/*
 * Holds one navigation drawer entry: title and icon resource ids, an enabled flag and a count that
 * the drawer adapter shows as a badge only when it is above zero.
 */
package com.lanverio.cleanwifi.ui.drawer;

public final class DrawerItem {
    public boolean highlighted;
    private int iconRes;
    private int titleRes;
    private boolean enabled;
    private boolean visible;
    private int count;

    public DrawerItem() {
        iconRes = 0;
        titleRes = 0;
        count = -1;
        enabled = false;
        visible = false;
        highlighted = false;
    }

    /**
     * Fields are first reset to the no-argument defaults and then overwritten, so count ends at 0
     * instead of -1 and visible stays false.
     */
    public DrawerItem(int title, int icon, boolean enabled) {
       iconRes = 0;
       titleRes = 0;
       count = -1;
       this.enabled = false;
       this.visible = false;
       highlighted = false;
        titleRes = title;
        iconRes = icon;
        visible = false;
        count = 0;
        this.enabled = enabled;
    }

    public final int getTitleRes() {
        return titleRes;
    }

    public final int getIconRes() {
        return iconRes;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }
}
