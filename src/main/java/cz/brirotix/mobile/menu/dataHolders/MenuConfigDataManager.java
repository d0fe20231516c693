/*
 * Keeps the menu configuration for the currently selected endpoint in memory and in
 * SharedPreferences, and maps URLs to the menu items that represent them. On first use the
 * constructor reads the stored JSON and fingerprint under endpoint-prefixed keys, then builds a
 * list of absolute URLs from URL-type items. onMenuConfigData replaces the stored config with
 * fresh data, persists it, forwards the user state to UserStateDataManager, rebuilds the URL list
 * and posts OnMenuConfigDataUpdateEvent when the menu is flagged as changed.
 * getMenuItemRepresentedWithUrl collects every match from compareIfRepresented over items and
 * navItems, then prefers the match whose uid equals the URL path.
 */
package cz.brirotix.mobile.menu.dataHolders;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;

import cz.brirotix.mobile.apiServiceClasses.EUCApi;
import cz.brirotix.mobile.application.App;
import cz.brirotix.mobile.endpoindSelector.dataManagers.EndpointsDataManager;
import cz.brirotix.mobile.menu.VOs.Counter;
import cz.brirotix.mobile.menu.VOs.MenuConfigData;
import cz.brirotix.mobile.menu.VOs.UserStateData;
import cz.brirotix.mobile.menu.VOs.menuItem.ItemType;
import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;
import cz.brirotix.mobile.menu.dataHolders.events.OnMenuConfigDataUpdateEvent;
import cz.brirotix.mobile.utils.Log;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

// Holder pro udrzeni MenuConfigData
public class MenuConfigDataManager {

    final public String API_menuConfig = "/mobile-api/v1/config";

    // singleton
    private static MenuConfigDataManager singleton;

    /**
     * Absolute URLs of every URL-type top-level item and every URL-type child of an ITEMGROUP,
     * each built as endpoint base URL plus uid; navItems are not included. The list is cleared and
     * refilled by each updateUserStateDataURLMap call.
     */
    public ArrayList<String> userStateDataURLMap = new ArrayList<>();

    /**
     * The instance is created on the first call, so the preferences file is chosen from the
     * endpoint selected at that moment; selecting another endpoint later does not reopen it for
     * this instance.
     */
    public static MenuConfigDataManager getInstance() {
        if (singleton == null) {
            singleton = new MenuConfigDataManager();
        }
        return singleton;
    }

    Gson gson;
    public MenuConfigData menuConfigData;
    public String menuFingerprint;

    /**
     * Every key is prefixed with the selected endpoint name, so each endpoint keeps its own stored
     * config, e.g. name "prod" gives "prod_MENUCONFIGDATA_PREFERENCES".
     */
    private static String getKeyPreferences() {
        return EndpointsDataManager.getInstance().endpointsDataHolder.getSelectedEndpointName() + "_MENUCONFIGDATA_PREFERENCES";
    }

    private static String getKeyData() {
        return EndpointsDataManager.getInstance().endpointsDataHolder.getSelectedEndpointName() + "_MENUCONFIGDATA_DATA_KEY";
    }

    private static String getKeyFingerprint() {
        return EndpointsDataManager.getInstance().endpointsDataHolder.getSelectedEndpointName() + "_MENUCONFIGDATA_FINGERPRINT_KEY";
    }

    SharedPreferences prefs;

    /**
     * Loads persisted state; the order matters because the URL map at the end is built from the
     * config loaded first.
     */
    public MenuConfigDataManager() {

        // SharedPreferences nastaveni
        prefs = App.getInstance().getApplicationContext().getSharedPreferences(getKeyPreferences(), Context.MODE_PRIVATE);

        gson = new Gson();

        // nacteni persistentnich dat
        try {
            // With nothing stored, getString returns null and Gson returns null for a null string,
            // so menuConfigData stays null without throwing; only unparseable JSON reaches the
            // catch block.
            menuConfigData = gson.fromJson(prefs.getString(getKeyData(), null), MenuConfigData.class);
        } catch (Exception e) {
            e.printStackTrace();
            // Requests fresh config from the API and returns early, skipping the fingerprint load
            // and the URL map, so menuConfigData stays null.
            EUCApi.services().menuConfig.getAppConfig();
            return;
        }

        // nacteni persistentniho fingerprintu menu configu
        try {
            // getString throws only when the key holds a non-string value; the fallback then
            // writes the fingerprint from UserStateDataManager into preferences, while the field
            // itself keeps its null value.
            menuFingerprint = prefs.getString(getKeyFingerprint(), null);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (menuFingerprint == null) {
                    if ((UserStateDataManager.getInstance().userStateData != null) && (UserStateDataManager.getInstance().userStateData.menuFingerprint != null)) {
                        prefs.edit().putString(getKeyFingerprint(), UserStateDataManager.getInstance().userStateData.menuFingerprint).commit();
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // When menuConfigData is null (nothing stored), this call throws internally, catches it
        // and requests config from the API.
        updateUserStateDataURLMap();
    }

    // provedeni akci nutne pro vyprodukovani a ulozeni dat z menuConfig
    public void onMenuConfigData(MenuConfigData menuConfigData, UserStateData userStateData) {
        // overeni dat
        if ((menuConfigData == null) || (userStateData == null)) {
            // Both arguments are required; returning here skips saving, the user-state hand-off
            // and the update event.
            Log.e(getClass().getSimpleName(), "URGENT ERROR... do MenuConfigDataManager nedorazili potrebna data pro menu a dojde k preruseni ukladani ktere by spoustelo dalsi retezec procesu. UserStateData:" + userStateData + " | menuConfig:" + menuConfigData);
            return;
        }

        // Evaluated before the new data is stored and before the user state is passed to
        // UserStateDataManager, so the event decision uses the state exactly as received.
        Boolean menuUpdated = !userStateData.isMenuConfigDataValid();

        // ulozeni dat
        this.menuConfigData = menuConfigData;
        this.menuFingerprint = userStateData.menuFingerprint;

        // Runs before saveData, so whatever it changes in the config is what gets persisted.
        this.menuConfigData.validateExtLinks();

        saveData();

        // projede userSateData pro menu
        UserStateDataManager.getInstance().onUserStateData(userStateData);

        // Rebuilt after saving so the URL list reflects the newly stored items.
        updateUserStateDataURLMap();

        if (menuUpdated) {
            // informuje o zmene dat menu
            EventBus.getDefault().post(new OnMenuConfigDataUpdateEvent(this.menuConfigData));
        }

    }

    // ulozit data
    private void saveData() {
        // commit writes synchronously; a null fingerprint passed to putString removes that key
        // instead of storing a value.
        prefs.edit().putString(getKeyData(), gson.toJson(menuConfigData)).commit();
        prefs.edit().putString(getKeyFingerprint(), menuFingerprint).commit();
    }

    // zjisteni jesti je menuItem v mainMenu
    public boolean isTopLevelNavigationMenuItem(MenuItem findThisMenuItem) {
        // Searches top-level items only, not navItems or group children; any exception, such as a
        // null config or uid, is treated as not found.
        try {
            for (MenuItem menuItem : menuConfigData.items) {
                if (menuItem.uid.equals(findThisMenuItem.uid)) {
                    return true;
                }
            }
        } catch (Exception e) {

        }

        // v polozkach hlavniho menu nebyl nalezen
        return false;
    }

    // zjisteni jesti url je vubec v menu a vyresit jaky je priorita ...
    public RepresentedResult getMenuItemRepresentedWithUrl(String targetUrlString) {

        Log.d(getClass().getSimpleName(), "[AMA XXX] getMenuItemRepresentedWithUrl ::: targetUrlString : " + targetUrlString);

        // A URL carrying floatingRequired=1 skips the menu lookup and is wrapped in a new EXTLINK
        // item with no submenu item, so callers get a result even for URLs absent from the menu.
        if (targetUrlString.contains("floatingRequired=1")) {
            MenuItem floatMenuItem = new MenuItem("", targetUrlString, ItemType.EXTLINK);
            return new RepresentedResult(
                    floatMenuItem,
                    null,
                    targetUrlString
            );
        }



        // najdu vsechny shody s itemy v nactenem data source
        ArrayList<RepresentedResult> foundedMatches = new ArrayList<>();

        // Top-level items are checked before navItems, so the first entry of the list comes from
        // items when both match; the same URL can produce several matches.
        if (menuConfigData != null && menuConfigData.items != null) {
            // kontrola pres polozky v main menu
            for (MenuItem menuItemData : menuConfigData.items) {
                RepresentedResult comparedResult = compareIfRepresented(menuItemData, targetUrlString);
                if (comparedResult != null) {
                    foundedMatches.add(comparedResult);
                }
            }
            // projekce i pres skryte itemy v navigationItems
            if (menuConfigData.navItems != null) {
                for (MenuItem menuItemData : menuConfigData.navItems) {
                    RepresentedResult comparedResult = compareIfRepresented(menuItemData, targetUrlString);
                    if (comparedResult != null) {
                        foundedMatches.add(comparedResult);
                    }
                }
            }
        }

        // Also reached when no config is loaded.
        if (foundedMatches.size() == 0) {
            Log.d(getClass().getSimpleName(), "[AMA XXX] getMenuItemRepresentedWithUrl return null - foundedMatches size == 0");
            return null;
        }

        // načtu výchozí match
        RepresentedResult result = foundedMatches.get(0);

        try {

            // target url bez query
            Uri targetUrl = Uri.parse(targetUrlString);
            targetUrl = targetUrl.buildUpon().clearQuery().build();

            // urci uid jako cast url za hostem
            String uid = targetUrl.toString().split(targetUrl.getHost())[1];
            Log.d(getClass().getSimpleName(), "MCDM .. UID ::::::::::: " + uid);

            for (RepresentedResult foundedMatchResult : foundedMatches) {

                Log.d(getClass().getSimpleName(), "[AMA XXX] getMenuItemRepresentedWithUrl - CHECK - kontrola item uid " + foundedMatchResult.getRepresentedMenuItem().uid + " zda je " + uid);


                if (foundedMatchResult.getRepresentedMenuItem().uid.equals(uid)) {

                    Log.d(getClass().getSimpleName(), "[AMA XXX] getMenuItemRepresentedWithUrl - OK - kontrola item uid " + foundedMatchResult.getRepresentedMenuItem().uid + " zda je " + uid);

                    result = foundedMatchResult;
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "[AMA XXX] getMenuItemRepresentedWithUrl - ERROR - kontrola item pro target url " + targetUrlString);
            e.printStackTrace();
        }

        // result is never null here, since the list had at least one element.
        Log.d(getClass().getSimpleName(), "[AMA XXX] getMenuItemRepresentedWithUrl - RETURN - item uid " + result.getRepresentedMenuItem().uid);

        return result;
    }

    // pokusi se najit shodu mezi menu itemem a urlString
    // kontroluje zda url, extlink a native polozky odpovidaji targetUrl
    // zaroven pokud dojde ke shode vraci RepresentedResult (mainMenuItem a subMenuItem) typ podle toho co se shodne s targetUrl
    private RepresentedResult compareIfRepresented(MenuItem menuItem, String targetUrlString ) {

        Log.d(getClass().getSimpleName(), "[AMA XXX] compareIfRepresented [type:" + menuItem.type.toString() + "] - START - menuItem.uid : " + menuItem.uid + " | targetUrlString : " + targetUrlString);



        Log.d(getClass().getSimpleName(), "[AMA XXX] compareIfRepresented [type:" + menuItem.type.toString() + "] - START print : " + ItemType.URL.toString());

        switch (menuItem.type) {
            case URL:
                String itemUrlString = EndpointsDataManager.getInstance().getEndpointUrl() + menuItem.uid;

                Log.d(getClass().getSimpleName(), "[AMA XXX] compareIfRepresented [type:" + menuItem.type.toString() + "] - CHECK - menuItem.uid : " + menuItem.uid + " | targetUrlString : " + targetUrlString + " | itemUrlString : " + itemUrlString);

                if (targetUrlString.contains(itemUrlString)) {

                    Log.d(getClass().getSimpleName(), "[AMA XXX] compareIfRepresented [type:" + menuItem.type.toString() + "] - RETURN ITEM - menuItem.uid : " + menuItem.uid + " | targetUrlString : " + targetUrlString + " | itemUrlString : " + itemUrlString);

                    return new RepresentedResult(menuItem, null, targetUrlString);
                }

                Log.d(getClass().getSimpleName(), "[AMA XXX] compareIfRepresented [type:" + menuItem.type.toString() + "] - NO - menuItem.uid : " + menuItem.uid + " | targetUrlString : " + targetUrlString + " | itemUrlString : " + itemUrlString);

                break;
            case EXTLINK:
                Log.d(getClass().getSimpleName(), "[AMA XXX] compareIfRepresented [type:" + menuItem.type.toString() + "] - CHECK - menuItem.uid : " + menuItem.uid + " | targetUrlString : " + targetUrlString);

                if (targetUrlString.contains(menuItem.uid)) {

                    Log.d(getClass().getSimpleName(), "[AMA XXX] compareIfRepresented [type:" + menuItem.type.toString() + "] - RETURN ITEM - menuItem.uid : " + menuItem.uid + " | targetUrlString : " + targetUrlString);

                    return new RepresentedResult(menuItem, null, targetUrlString);
                }

                Log.d(getClass().getSimpleName(), "[AMA XXX] compareIfRepresented [type:" + menuItem.type.toString() + "] - NO - menuItem.uid : " + menuItem.uid + " | targetUrlString : " + targetUrlString);

                break;
            case NATIVE:

                Log.d(getClass().getSimpleName(), "[AMA XXX] compareIfRepresented [type:" + menuItem.type.toString() + "] - CHECK - menuItem.uid : " + menuItem.uid + " | targetUrlString : " + targetUrlString);

                if (targetUrlString.contains(menuItem.uid)) {

                    Log.d(getClass().getSimpleName(), "[AMA XXX] compareIfRepresented [type:" + menuItem.type.toString() + "] - RETURN ITEM - menuItem.uid : " + menuItem.uid + " | targetUrlString : " + targetUrlString);

                    return new RepresentedResult(menuItem, null, targetUrlString);
                }

                Log.d(getClass().getSimpleName(), "[AMA XXX] compareIfRepresented [type:" + menuItem.type.toString() + "] - NO - menuItem.uid : " + menuItem.uid + " | targetUrlString : " + targetUrlString);

                break;
            case ITEMGROUP:

                // podsekce se stejnym testovanim jako v hlavni sekci
                // kontrola zda jsou podpolozky vubec definovany
                if ((menuItem.items != null) && (menuItem.items.size() > 0)) {
                    for (MenuItem subItemMenuItem : menuItem.items) {
                        switch (subItemMenuItem.type) {
                            case URL:
                                String urlItemUrlString = EndpointsDataManager.getInstance().getEndpointUrl() + subItemMenuItem.uid;
                                if (targetUrlString.contains(urlItemUrlString) && subItemMenuItem.type == ItemType.URL) {

                                    Log.d(getClass().getSimpleName(), "[AMA XXX] compareIfRepresented [type:" + menuItem.type.toString() + "] - RETURN SUBITEM - menuItem.uid : " + subItemMenuItem.uid + " | targetUrlString : " + targetUrlString);

                                    return new RepresentedResult(menuItem, subItemMenuItem, targetUrlString);
                                }
                                break;
                            case EXTLINK:
                                if (targetUrlString.contains(subItemMenuItem.uid)) {

                                    Log.d(getClass().getSimpleName(), "[AMA XXX] compareIfRepresented [type:" + menuItem.type.toString() + "] - RETURN SUBITEM - menuItem.uid : " + subItemMenuItem.uid + " | targetUrlString : " + targetUrlString);

                                    return new RepresentedResult(menuItem, subItemMenuItem, targetUrlString);
                                }
                                break;
                            case NATIVE:
                                if (targetUrlString.contains(subItemMenuItem.uid)) {

                                    Log.d(getClass().getSimpleName(), "[AMA XXX] compareIfRepresented [type:" + menuItem.type.toString() + "] - RETURN SUBITEM - menuItem.uid : " + subItemMenuItem.uid + " | targetUrlString : " + targetUrlString);

                                    return new RepresentedResult(menuItem, subItemMenuItem, targetUrlString);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    Log.e(getClass().getSimpleName(), "[AMA XXX] Founded item type of itemGroup what have nil array items!");
                }
                break;
            default:
                break;
        }

        Log.d(getClass().getSimpleName(), "[AMA XXX] compareIfRepresented [type:" + menuItem.type.toString() + "] - RETURN NULL - menuItem.uid : " + menuItem.uid + " | targetUrlString : " + targetUrlString);

        return null;
    }

    /**
     * Inner class, so each instance is tied to the manager that created it. Every construction in
     * this file passes a non-null main item, so isUrlRepresented is true for all results built
     * here.
     */
    public class RepresentedResult {
        public Boolean isUrlRepresented = false;
        public MenuItem mainMenuItem;
        public MenuItem subMenuItem;
        public String targetUrl;

        RepresentedResult(MenuItem mainMenuItem, MenuItem subMenuItem, String targetUrl) {
            this.isUrlRepresented = (mainMenuItem != null) || (subMenuItem != null);
            this.mainMenuItem = mainMenuItem;
            this.subMenuItem = subMenuItem;
            this.targetUrl = targetUrl;
        }

        // vraci pocet znaku target item uid nebo extended url
        public int getUrlCount() {
            if (subMenuItem != null) {
                switch (subMenuItem.type) {
                    case ITEMGROUP:
                        // nespada do metody
                        break;
                    case NATIVE:
                        // nespada do metody
                        break;
                    case EXTLINK:
                        return subMenuItem.uid.length();
                    case URL:
                        return (EndpointsDataManager.getInstance().getEndpointUrl() + subMenuItem.uid).length();
                    default:
                        break;
                }
            } else {
                switch (mainMenuItem.type) {
                    case ITEMGROUP:
                        // nespada do metody
                        break;
                    case NATIVE:
                        // nespada do metody
                        break;
                    case EXTLINK:
                        return mainMenuItem.uid.length();
                    case URL:
                        return (EndpointsDataManager.getInstance().getEndpointUrl() + mainMenuItem.uid).length();
                    default:
                        break;
                }
            }

            return 0;
        }

        /**
         * The sub item takes priority, because when present it is the entry that actually matched
         * inside its group.
         */
        public MenuItem getRepresentedMenuItem() {
            if (subMenuItem != null) {
                return subMenuItem;
            }
            if (mainMenuItem != null) {
                return mainMenuItem;
            }
            return null;
        }

    }

    /**
     * Returns the count of the first counter whose uid equals the item uid, or 0 when no user
     * state is held or no counter matches.
     */
    public Integer getCountForMenuItem(MenuItem menuItem) {

        if (UserStateDataManager.getInstance().getUserStateData() != null) {
            for (Counter counter : UserStateDataManager.getInstance().getUserStateData().counters) {
                if (counter.uid.equals(menuItem.uid)) {
                    return counter.count;
                }
            }
        }

        return 0;
    }


    /**
     * Position among top-level items only; -1 when the uid is absent, no config is loaded, or an
     * exception occurs, each case logged.
     */
    public Integer getIndexOfMainMenuItem(MenuItem menuItem) {
        try {
            if (menuConfigData != null && menuConfigData.items != null) {
                for (int i = 0; i < menuConfigData.items.size(); i++) {
                    if (menuItem.uid.equals(menuConfigData.items.get(i).uid)) {
                        return i;
                    }
                }
                Log.e(getClass().getSimpleName(), "[ERROR] nedohledan index v holderu pro mainMenuItem uid : " + menuItem.uid);
            } else {
                Log.e(getClass().getSimpleName(), "[ERROR] nejsou data v holderu pro dohledani indexu itemu");
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "[ERROR] [EXCEPTION] neslo dohledat objekt v holderu json configu : " + e.toString());
        }

        return -1;
    }

    // sestavi seznam URL z polozek menu typu URL
    public void updateUserStateDataURLMap() {

        // Cleared first, so if an exception stops the loop the list keeps only the URLs added
        // before the failure.
        userStateDataURLMap.clear();

        try {
            // Descends only one level: URL children of a top-level ITEMGROUP are added, deeper
            // groups and other types are skipped.
            for (MenuItem menuItem : menuConfigData.items) {
                switch (menuItem.type) {
                    case URL:
                        userStateDataURLMap.add(EndpointsDataManager.getInstance().getEndpointUrl() + menuItem.uid);

                        break;
                    case ITEMGROUP:
                        if (menuItem.items == null) {
                            break;
                        }
                        for (MenuItem subMenuItem : menuItem.items) {
                            switch (subMenuItem.type) {
                                case URL:
                                    userStateDataURLMap.add(EndpointsDataManager.getInstance().getEndpointUrl() + subMenuItem.uid);

                                    break;
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Any failure here, including a null config, triggers a new config request from the
            // API.
            EUCApi.services().menuConfig.getAppConfig();
        }
    }

}
