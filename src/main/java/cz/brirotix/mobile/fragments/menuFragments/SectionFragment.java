/*
 * Base class for menu sections. It chooses the concrete fragment for a menu item, handles a
 * pending deep link when the section resumes, and offers history-based back navigation and refresh
 * checks. The web-related methods cast this to WebViewFragment, so they work only on sections that
 * are WebViewFragment instances. The refresh and back paths catch the failure of that cast.
 * menuItem is set through newInstance and read by the lifecycle and navigation methods.
 */
package cz.brirotix.mobile.fragments.menuFragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cz.brirotix.mobile.apiServiceClasses.EUCApi;
import cz.brirotix.mobile.endpoindSelector.dataManagers.EndpointsDataManager;
import cz.brirotix.mobile.fragments.floatingWindowFragments.FloatingWebView;
import cz.brirotix.mobile.fragments.nativeSections.eucCard.EucCardFragment;
import cz.brirotix.mobile.fragments.webViewFragments.WebViewFragment;
import cz.brirotix.mobile.managers.analyticsManager.AnalyticsManager;
import cz.brirotix.mobile.managers.deeplinkManagers.SectionDeepLinkManager;
import cz.brirotix.mobile.menu.VOs.menuItem.ItemType;
import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;
import cz.brirotix.mobile.menu.dataHolders.UserStateDataManager;
import cz.brirotix.mobile.messageCenter.fragments.MessageCenterFragment;
import cz.brirotix.mobile.utils.Log;

public class SectionFragment extends Fragment {
    
    /**
     * Not stored in the arguments bundle, so a fragment recreated by the framework through its
     * no-argument constructor has this null.
     */
    public  MenuItem menuItem;
    
    public static SectionFragment newInstance(MenuItem menuItem) {
        SectionFragment fragment = new SectionFragment();
        fragment.menuItem = menuItem;
        return fragment;
    }
    
    public static SectionFragment getSectionFragmentRepresentedMenuItem(MenuItem menuItem){
        Log.d("ama" , "AMA getSectionFragmentRepresentedMenuItem ... " + menuItem.uid);
        // Maps the item's uid to a fragment. For example, "/uzivatel/karta/" and "/euc-karta/"
        // both give EucCardFragment, and any uid not listed gives UnknownSectionFragment. A null
        // uid makes the string switch throw NullPointerException.
        switch (menuItem.uid){
            case "MessageCenterVC":
                return  MessageCenterFragment.newInstance(menuItem);
            case "/uzivatel/karta/":
                return EucCardFragment.newInstance(menuItem);
            case "/euc-karta/":
                return  EucCardFragment.newInstance(menuItem);
            default:
               return UnknownSectionFragment.newInstance(menuItem);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Log.d(getClass().getSimpleName(), "[LIFECYCLE] onResume in SectionFragment ... session active : " + UserStateDataManager.getInstance().isSessionActive());
        // Device events are uploaded on every resume, whether or not a session is active.
        EUCApi.services().deviceEvents.uploadDeviceEvents();
        if (UserStateDataManager.getInstance().isSessionActive()) {
            SectionDeepLinkManager.DeepLinkHolder dlh = SectionDeepLinkManager.getInstance().getDeepLinkHolder();
            // A pending deep link is handled only with an active session.
            if(dlh != null) {
                // Case 1: the link targets this same section and the section is a URL page. The
                // holder is cleaned, then the section's base URL is pushed to history before the
                // target loads, so back navigation returns to the section's start page.
                if (dlh.menuItem.uid.equals(this.menuItem.uid) && this.menuItem.type == ItemType.URL) {
                    Log.d(getClass().getSimpleName(), "[LIFECYCLE] [DEEPLINK] case #1 rozpoznano pozadovane zanoreni na url " + dlh.targetUrl);
                    SectionDeepLinkManager.getInstance().clean();
                    WebViewFragment webViewFragment = (WebViewFragment) this;
                    webViewFragment.webViewHistoryManager.addHistoryUrl(webViewFragment.getSectionBaseUrl(), "section fragment add before loadUrl");
                    webViewFragment.loadUrl(dlh.targetUrl, "#1-zanoreniNaUrl");
                }
                else
                if (!dlh.menuItem.uid.equals(this.menuItem.uid) && dlh.menuItem.type == ItemType.EXTLINK ) {
                    // The item is fetched from the manager's registered deep-link item, not from
                    // dlh, and it is read before clean() is called.
                    MenuItem extFrgMenuItem = SectionDeepLinkManager.getInstance().getRegisteredDeepLinkMenuItem();
                    SectionDeepLinkManager.getInstance().clean();
                    FloatingWebView.newInstance(extFrgMenuItem).show(getActivity().getSupportFragmentManager(), "floating_web_view");
                }
                else{
                    // Any other combination is only logged, and clean() is not called for it.
                    Log.e(getClass().getSimpleName(), "[LIFECYCLE] [DEEPLINK] case #2 nezpracovavany stav pro url " + dlh.targetUrl);
                }
            }
        }
        // Analytics are logged on every resume, after any deep-link handling.
        AnalyticsManager.getInstance().log(menuItem);
    }
    
    public void doRefreshIfRequired() {
        Log.d(getClass().getSimpleName(), "[LIFECYCLE] doRefreshIfRequired in SectionFragment ["+(this.menuItem != null ? this.menuItem.name : null)+"] ... bude provedena kontrola zda je pozadovan refresh");
        // Only URL and EXTLINK sections are checked for a refresh. The cast fails for sections
        // that are not WebViewFragment, and the catch turns any such failure into a log line.
        if (this.menuItem != null && (this.menuItem.type == ItemType.URL || this.menuItem.type == ItemType.EXTLINK)) {
            try {
                ((WebViewFragment) this).doRefreshIfRequired();
            } catch (Exception e) {
                Log.d(getClass().getSimpleName(), "[LIFECYCLE] doRefreshIfRequired in SectionFragment ["+this.menuItem.name+"] ... ignorujeme refresh ... pri pokusu kontrolovat rf=1 parametr v aktualne zobrazene url webViewFragmentu nebyla jeste inicializovana zadna url");
            }
        } else {
            try {
                // If menuItem is null, reading its name throws, and the catch logs the same
                // message without the name.
                Log.d(getClass().getSimpleName(), "[LIFECYCLE] doRefreshIfRequired in SectionFragment [ " + this.menuItem.name + "] ... refresh neni zadouci... ");
            } catch (Exception e) {
                Log.d(getClass().getSimpleName(), "[LIFECYCLE] doRefreshIfRequired in SectionFragment ... refresh neni zadouci... " + e.toString());
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    public String getSectionBaseUrl() {
        String url = null;
        // Returns null for a null item, a null type, or a type other than URL or EXTLINK.
        if (this.menuItem != null && this.menuItem.type != null && (this.menuItem.type == ItemType.URL || this.menuItem.type == ItemType.EXTLINK)) {
            switch (this.menuItem.type) {
                case URL:
                    url = this.menuItem.uid.contains("https://") ? this.menuItem.uid : EndpointsDataManager.getInstance().getEndpointUrl() + this.menuItem.uid;
                    Log.d(getClass().getSimpleName(), "getSectionBase url for section name of type URL... name : " + this.menuItem.name + " is : " + url);
                    break;
                case EXTLINK:
                    // EXTLINK items carry their full address in uid, so it is used as is.
                    url = this.menuItem.uid;
                    Log.d(getClass().getSimpleName(), "getSectionBase url for section name of type EXTLING... name : " + this.menuItem.name + " is : " + url);
                    break;
                default:
                    Log.e(getClass().getSimpleName(), "getSectionBase url for section name is not supported... name : " + this.menuItem.name + " and type is : " + this.menuItem.type.toString());
                    url = null;
                    break;
            }
        }
        return url;
    }
    
    /**
     * Returns true when back was handled by loading the stored history URL. Returns false so the
     * caller can apply its own back behavior.
     */
    public boolean onBackNavigationItemPressed() {
        if (canBackNavigationItemUsedForHistory()) {
            String menuItemName = "unknown";
            try {
                menuItemName = this.menuItem.name;
            }catch (Exception e){
                menuItemName = "unknown";
            }
            // Takes the stored URL and clears it in the history manager, then loads it in this
            // section.
            String historyUrl = ((WebViewFragment) this).webViewHistoryManager.getAndClearHistoryUrl() ;
            ((WebViewFragment) this).loadUrl(historyUrl, "#onBackNavigationItemPressed-inMenuItemName:" + menuItemName);
            return true;
        }
        return false;
    }
    
    private boolean canBackNavigationItemUsedForHistory() {
        try {
            // Only URL-type sections qualify, not EXTLINK. A null item, a failed cast or any other
            // exception yields false.
            return (this.menuItem.type == ItemType.URL && ((WebViewFragment) this).webViewHistoryManager.isAvailableHistoryUrl(this.menuItem.name));
        }
        catch (Exception e){
            return  false;
        }
    }
}
