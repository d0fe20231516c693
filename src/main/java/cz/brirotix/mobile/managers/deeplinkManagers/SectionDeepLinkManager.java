/*
 * Holds one pending deep link and mirrors it as Gson JSON in SharedPreferences, named after the
 * selected endpoint. The constructor opens the preferences file and restores any saved holder.
 * registerDeepLink resolves the URL to a menu item, replaces the holder and writes it. clean drops
 * both the in-memory and the stored copy. The preferences file is chosen once, at construction,
 * but the data key is recomputed from the current endpoint name on every read, write and remove.
 */
package cz.brirotix.mobile.managers.deeplinkManagers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import cz.brirotix.mobile.application.App;
import cz.brirotix.mobile.endpoindSelector.dataManagers.EndpointsDataManager;
import cz.brirotix.mobile.menu.VOs.menuItem.ItemType;
import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;
import cz.brirotix.mobile.menu.dataHolders.MenuConfigDataManager;
import cz.brirotix.mobile.utils.Log;

import java.io.Serializable;

public class SectionDeepLinkManager {

    public class DeepLinkHolder implements Serializable{
        public DeepLinkHolder(MenuItem item, String targetUrl){
            this.menuItem = item;
            this.targetUrl = targetUrl;
            // Derived once from the URL: false when it contains either login host string, true
            // otherwise. For example, a URL with "login-uat.vendor.example" gives false. targetUrl
            // must be non-null, which registerDeepLink ensures.
            this.logedInState = !this.targetUrl.contains("login.vendor.example") && !this.targetUrl.contains("login-uat.vendor.example");
        }
        public MenuItem menuItem;
        public String targetUrl;
        public boolean logedInState;
    }
    DeepLinkHolder holder;

    private static String getKeyPreferences(){
        return  EndpointsDataManager
                .getInstance()
                .endpointsDataHolder
                .getSelectedEndpointName()+"_SECTIONDEEPLINK_PREFERENCES";
    }

    private static String getKeyData(){
        return  EndpointsDataManager
                .getInstance()
                .endpointsDataHolder
                .getSelectedEndpointName()+"_SECTIONDEEPLINK_DATA_KEY";
    }


    SharedPreferences prefs;
    public SectionDeepLinkManager(){
        // The file name uses the endpoint selected when the singleton is first created.
        this.prefs = App.getInstance().getApplicationContext().getSharedPreferences(getKeyPreferences(), Context.MODE_PRIVATE);

        String json = this.prefs.getString(getKeyData(),null);
        if(json!=null){
            try {
                // A parse failure is only printed, so holder stays null and no link is restored.
                this.holder = new Gson().fromJson(json, DeepLinkHolder.class);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    private static SectionDeepLinkManager singleton;
    public static SectionDeepLinkManager getInstance() {
        if (singleton == null) {
            singleton = new SectionDeepLinkManager();
        }
        return singleton;
    }

    public void registerDeepLink(String url){

        Log.d(getClass().getSimpleName(),"[LIFECYCLE] registerDeepLink : "+url);
        if(url==null){ return; }
        MenuItem representedMenuItem = null;


        try{
            representedMenuItem = MenuConfigDataManager.getInstance().getMenuItemRepresentedWithUrl(url).getRepresentedMenuItem();
        }
        catch (Exception e){
            // Besides endpoint URLs, any URL carrying "floatingRequired=1" is also treated as an
            // in-app URL item.
            if(url.contains(EndpointsDataManager.getInstance().getEndpointUrl()) || url.contains("floatingRequired=1")) {
                    representedMenuItem = new MenuItem("Prohlížeč",url,ItemType.URL);
            }
            else{
                representedMenuItem = new MenuItem("Prohlížeč",url,ItemType.EXTLINK);
            }

        }



        holder = new DeepLinkHolder(representedMenuItem,url);
        // Persisted immediately, so the link survives a process restart until clean is called.
        saveData();
    }


    private void saveData() {
        String json = new Gson().toJson(holder);
        // commit writes synchronously and blocks until the value is stored.
        this.prefs.edit().putString(getKeyData(), json).commit();

    }

    public void clean(){
        this.holder = null;
        // Removing the key as well keeps the next construction from restoring a consumed link.
        this.prefs.edit().remove(getKeyData()).commit();

    }

    public DeepLinkHolder getDeepLinkHolder(){
        return holder;
    }

    public MenuItem getRegisteredDeepLinkMenuItem(){
        return holder.menuItem;
    }
    public String getRegisteredDeepLinkUrl(){
        // Catches the NullPointerException from a missing holder and returns null instead.
        try {
            return holder.targetUrl;
        }catch (Exception e){
            return null;
        }

    }

    public Boolean hasRegisteredDeepLink(){
        return (holder != null);
    }

    public Boolean hasRegisteredDeepLinkForLogedOutState(){
        try {
            // True only when a link is registered and its URL points at one of the login hosts.
            return (holder != null && !holder.logedInState);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    public Boolean hasRegisteredDeepLinkForMenuItem(MenuItem item){

        return (holder.menuItem.uid == item.uid);
    }

}
