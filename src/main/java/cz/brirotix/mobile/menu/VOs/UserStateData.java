/*
 * Holds the user state sent by the server: groups, counters, analytics events, a menu fingerprint,
 * message center info and user info. Group membership drives most logic. isSignedIn and
 * isEucPlusMember test for fixed group names. The three filter methods keep only the items that
 * userStateCompliance accepts by matching each item's anyOf, allOf and notAnyOf lists against
 * groups. isMenuConfigDataValid compares menuFingerprint with the one MenuConfigDataManager holds.
 */
package cz.brirotix.mobile.menu.VOs;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;
import cz.brirotix.mobile.menu.dataHolders.MenuConfigDataManager;
import cz.brirotix.mobile.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserStateData implements Serializable {


    @SerializedName("sid")
    @Expose
    public String sid;

    /**
     * Compared with equals, so names must match exactly and case-sensitively. When groups is null,
     * every membership test fails and only items with neither anyOf nor allOf pass.
     */
    @SerializedName("groups")
    @Expose
    public List<String> groups = null;

    @SerializedName("counters")
    @Expose
    public List<Counter> counters = null;

    @SerializedName("appsFlyerEvents")
    @Expose
    public List<AppsFlyerEvent> appsFlyerEvents = null;

    @SerializedName("menuFingerprint")
    @Expose
    public String menuFingerprint;

    @SerializedName("messageCenter")
    @Expose
    public MessageCenter messageCenter;

    @SerializedName("userInfo")
    @Expose
    public UserInfo userInfo;

    /**
     * The literal group names here and in isEucPlusMember must match the server's values exactly.
     * EucCardManager relies on this result to decide between fetching and clearing card data.
     */
    public boolean isSignedIn() {
        if (groups != null && groups.contains("prihlasen")) {
            return true;
        }

        return false;
    }

    public boolean isEucPlusMember() {
        if(groups != null && groups.contains("euc-plus")) {
            return true;
        }

        return false;
    }

    /**
     * Prints out this object as a JSON
     *
     * @return Prints out this object as a JSON
     */
    public String debugPrint() {
        // A plain Gson ignores @Expose, so every non-transient field is written, and null fields
        // are left out.
        return new Gson().toJson(this);
    }

    public ArrayList<MenuItem> getMenuItemsFilteredByUserStateData() {
        // The shared menu config must be loaded first. Any exception, such as from a null config
        // or items list, is logged, and the items matched so far are returned, possibly none.
        ArrayList<MenuItem> items = new ArrayList<>();

        try {
            for (MenuItem item : MenuConfigDataManager.getInstance().menuConfigData.items) {
                if (userStateCompliance(item)) {
                    items.add(item);
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "[ERROR] getSubMenuItemsFilteredByUserStateData ... " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return items;
    }

    public ArrayList<MenuItem> getSubMenuItemsFilteredByUserStateData(MenuItem folderItem) {
        // Only this level is filtered; the sub-items of a kept item are not checked here. A null
        // folderItem.items ends in the catch and returns an empty list.
        ArrayList<MenuItem> items = new ArrayList<>();

        try {
            for (MenuItem item : folderItem.items) {
                if (userStateCompliance(item)) {
                    items.add(item);
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "[ERROR] getSubMenuItemsFilteredByUserStateData ... " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return items;
    }

    public ArrayList<MenuItem> getNavItemsFilteredByUserStateData() {
        // navItems are read as MenuItem objects, so they go through the same group rules as menu
        // items.
        ArrayList<MenuItem> items = new ArrayList<>();

        try {
            for (MenuItem item : MenuConfigDataManager.getInstance().menuConfigData.navItems) {
                if (userStateCompliance(item)) {
                    items.add(item);
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "[ERROR] getNavItemsFilteredByUserStateData ... " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return items;
    }

    /**
     * ----------------------------------------------------------------
     * --- UserState Compliance
     * ----------------------------------------------------------------
     */

    public Boolean userStateCompliance(MenuItem menuItem) {
        // Starts false, so the item passes only when a branch below sets it. notAnyOf vetoes in
        // every branch. Example: groups [a, b], anyOf [b, c], allOf [a], notAnyOf [d] gives true
        // && true && !false, so the item is shown; once groups also contains d, it is hidden.
        Boolean isUserStateCompliant = false;

        // Without anyOf/allOf restrictions only the notAnyOf exclusion applies
        if (menuItem.anyOf == null && menuItem.allOf == null) {
            isUserStateCompliant = !userStateNotAnyOf(menuItem);
            return isUserStateCompliant;
        }

        // Every branch equals anyOf && allOf && !notAnyOf, because userStateAllOf returns true
        // when allOf is null.
        if (menuItem.anyOf != null && menuItem.allOf == null) {
            if (userStateAnyOf(menuItem)) {
                isUserStateCompliant = !userStateNotAnyOf(menuItem);
            }
        } else if (menuItem.anyOf == null && menuItem.allOf != null) {
            if (userStateAllOf(menuItem)) {
                isUserStateCompliant = !userStateNotAnyOf(menuItem);
            }
        } else if (menuItem.anyOf != null && menuItem.allOf != null) {
            isUserStateCompliant = userStateAnyOf(menuItem)
                    && userStateAllOf(menuItem)
                    && !userStateNotAnyOf(menuItem);
        }

        return isUserStateCompliant;
    }

    /**
     * Returns true if this menu item is assigned to a user state (anyOf).
     *
     * @param menuItem - menu item
     * @return Returns true if this menu item is assigned to a user state (anyOf)
     */
    private Boolean userStateAnyOf(MenuItem menuItem) {
        // A null groups list or a null anyOf gives false, and so does an empty anyOf, since the
        // loops then find no match. Each outcome is logged at info level with the item uid.
        if (groups == null || menuItem.anyOf == null) {
            Log.i(getClass().getSimpleName(), "[USER STATE DATA] [userStateCompliance] [userStateAnyOf] case FALSE - menuItem uid " + menuItem.uid);
            return false;
        }
        for (String menuItemGroupUID : menuItem.anyOf) {
            for (String userStateDataGroupUID : groups) {
                if (userStateDataGroupUID.equals(menuItemGroupUID)) {
                    Log.i(getClass().getSimpleName(), "[USER STATE DATA] [userStateCompliance] [userStateAnyOf] case TRUE - menuItem uid " + menuItem.uid);
                    return true;
                }
            }
        }
        Log.i(getClass().getSimpleName(), "[USER STATE DATA] [userStateCompliance] [userStateAnyOf] case FALSE - menuItem uid " + menuItem.uid);
        return false;
    }

    /**
     * Returns true if this menu item is assigned to a user state (allOf).
     *
     * @param menuItem - menu item
     * @return Returns true if this menu item is assigned to a user state (allOf)
     */
    private boolean userStateAllOf(MenuItem menuItem) {
        // Starts true, so an empty allOf list passes. Example: allOf [a, b] with groups [a] gives
        // true && true, then true && false, so false. When allOf is set but groups is null, the
        // result is false. When allOf is null, the result stays true.
        boolean allOf = true;
        if (groups != null && menuItem.allOf != null) {
            for (String menuItemGroupUID : menuItem.allOf) {
                boolean found = false;
                for (String userStateDataGroupUID : groups) {
                    if (userStateDataGroupUID.equals(menuItemGroupUID)) {
                        found = true;
                        break;
                    }
                }
                allOf = allOf && found;
            }
        } else if (menuItem.allOf != null) allOf = false;
        return allOf;
    }

    /**
     * Returns true if this menu item is excluded to a user state (notAnyOf).
     *
     * @param menuItem - menu item
     * @return Returns true if this menu item is excluded to a user state (notAnyOf)
     */
    private Boolean userStateNotAnyOf(MenuItem menuItem) {
        // Returns true on the first group that also appears in notAnyOf. A null groups list or a
        // null notAnyOf excludes nothing.
        if (groups != null && menuItem.notAnyOf != null) {
            for (String menuItemGroupUID : menuItem.notAnyOf) {
                for (String userStateDataGroupUID : groups) {
                    if (userStateDataGroupUID.equals(menuItemGroupUID)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * ----------------------------------------------------------------
     * --- MENU CONFIG DATA - USER STATE SYNC
     * ----------------------------------------------------------------
     */

    public boolean isMenuConfigDataValid() {
        // A null saved fingerprint gives false even when menuFingerprint is also null. Any
        // exception while reaching the manager is swallowed and also gives false, so false covers
        // both a mismatch and a failed lookup.
        try {
            String savedMenuFingerprint = MenuConfigDataManager.getInstance().menuFingerprint;
            if (savedMenuFingerprint != null && savedMenuFingerprint.equals(menuFingerprint)) {
                return true;
            }
        } catch (Exception e) {

        }

        return false;
    }
}
