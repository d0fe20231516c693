/*
 * Keeps one pending deep link in memory on a lazily created shared instance. registerDeepLink
 * turns a URL into a menu item and stores the item together with the raw URL in a DeepLinkHolder.
 * When the menu lookup fails, it builds a fallback browser item instead. Callers then query the
 * holder, or consume it with getAndCleanDeeplinkHolder.
 */
package cz.brirotix.mobile.managers.deeplinkManagers;

import cz.brirotix.mobile.endpoindSelector.dataManagers.EndpointsDataManager;
import cz.brirotix.mobile.menu.VOs.menuItem.ItemType;
import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;
import cz.brirotix.mobile.menu.dataHolders.MenuConfigDataManager;
import cz.brirotix.mobile.utils.Log;

import java.io.Serializable;

public class SSODeepLinkManager {

    /**
     * Pairs the resolved menu item with the exact URL it was built from. It is an inner class, so
     * each instance is tied to a manager instance.
     */
    public class DeepLinkHolder implements Serializable{
        public DeepLinkHolder(MenuItem item, String targetUrl){
            this.menuItem = item;
            this.targetUrl = targetUrl;
        }
        public MenuItem menuItem;
        public String targetUrl;
    }
    SSODeepLinkManager.DeepLinkHolder holder;

    private static String getKeyPreferences(){
        return  EndpointsDataManager
                .getInstance()
                .endpointsDataHolder
                .getSelectedEndpointName()+"_SSODEEPLINK_PREFERENCES";
    }

    private static String getKeyData(){
        return  EndpointsDataManager
                .getInstance()
                .endpointsDataHolder
                .getSelectedEndpointName()+"_SSODEEPLINK_DATA_KEY";
    }

    private static SSODeepLinkManager singleton;
    public static SSODeepLinkManager getInstance() {
        if (singleton == null) {
            singleton = new SSODeepLinkManager();
        }
        return singleton;
    }

    public void registerDeepLink(String url){

        Log.d(getClass().getSimpleName(),"[LIFECYCLE] registerDeepLink : "+url);
        // A null URL returns early and leaves any previously registered link in place.
        if(url==null){ return; }
        MenuItem representedMenuItem = null;


        try{
            // Any exception in this chain falls back to a synthetic item. That includes a null
            // result from getMenuItemRepresentedWithUrl, which throws at getRepresentedMenuItem.
            representedMenuItem = MenuConfigDataManager.getInstance().getMenuItemRepresentedWithUrl(url).getRepresentedMenuItem();
        }
        catch (Exception e){
            // URLs containing the selected endpoint's URL become in-app URL items; every other URL
            // becomes an external link. For example, an endpoint URL E and a link E + "/x" give
            // ItemType.URL.
            if(url.contains(EndpointsDataManager.getInstance().getEndpointUrl())) {
                representedMenuItem = new MenuItem("Prohlížeč",url,ItemType.URL);
            }
            else{
                representedMenuItem = new MenuItem("Prohlížeč",url,ItemType.EXTLINK);
            }

        }



        // Overwrites any earlier holder, so only the most recent link is kept.
        holder = new SSODeepLinkManager.DeepLinkHolder(representedMenuItem,url);
        saveData();
    }


    private void saveData() {



    }

    public void clean(){
        holder = null;

    }

    public DeepLinkHolder getDeepLinkHolder(){
        return holder;
    }

    /**
     * Reads the holder before clearing it, so each link is handed out once; returns null when none
     * is registered.
     */
    public DeepLinkHolder getAndCleanDeeplinkHolder(){
        DeepLinkHolder h = holder;
        clean();
        return h;
    }

    /**
     * Throws NullPointerException when nothing is registered, so check hasRegisteredDeepLink
     * first; getRegisteredDeepLinkUrl below behaves the same.
     */
    public MenuItem getRegisteredDeepLinkMenuItem(){
        return holder.menuItem;
    }
    public String getRegisteredDeepLinkUrl(){
        return holder.targetUrl;
    }

    public Boolean hasRegisteredDeepLink(){
        return (holder != null);
    }

    public Boolean hasRegisteredDeepLinkForMenuItem(MenuItem item){

        // Needs both a registered link and a non-null item, otherwise it throws.
        return (holder.menuItem.uid == item.uid);
    }

}
