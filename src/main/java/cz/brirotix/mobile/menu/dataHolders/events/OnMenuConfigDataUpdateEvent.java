/*
 * Carries new menu config data in a package-private field, so only classes in this events package
 * read it.
 */
package cz.brirotix.mobile.menu.dataHolders.events;

import cz.brirotix.mobile.menu.VOs.MenuConfigData;

public class OnMenuConfigDataUpdateEvent {

    MenuConfigData menuConfigData;

    public OnMenuConfigDataUpdateEvent(MenuConfigData menuConfigData) {
        this.menuConfigData = menuConfigData;
    }
}
