/*
 * Carries the menu item to show in a floating web view, in a public field.
 */
package cz.brirotix.mobile.menu.dataHolders.events;

import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;

public class OnShowFloatingWebView {

    public MenuItem menuItem;

    public OnShowFloatingWebView(MenuItem menuItem) {
        this.menuItem = menuItem;
    }
}
