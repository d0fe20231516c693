package cz.brirotix.mobile.menu.dataHolders.events;

import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;

/**
 * Carries a tab bar item, its sub item and a target url to switch to.
 */
public class OnSwitchTabBarIndexToSubItemEvent {
    MenuItem item;
    MenuItem subItem;
    String targetUrl;

    /**
     * Fields are package-private, so only classes in this package can read them directly.
     */
    public OnSwitchTabBarIndexToSubItemEvent(MenuItem item, MenuItem subItem, String targetUrl) {
        this.item = item;
        this.subItem = subItem;
        this.targetUrl = targetUrl;
    }
}
