/*
 * Carries a tab bar menu item and a target url to switch to; both fields are package-private.
 */
package cz.brirotix.mobile.menu.dataHolders.events;

import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;

public class OnSwitchTabBarIndexToItemEvent {

    MenuItem item;
    String targetUrl;

    public OnSwitchTabBarIndexToItemEvent(MenuItem item, String targetUrl) {
        this.item = item;
        this.targetUrl = targetUrl;
    }
}
