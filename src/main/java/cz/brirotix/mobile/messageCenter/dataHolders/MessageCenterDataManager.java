/*
 * Keeps the message-center data, its last-update stamp and its message count in memory and mirrors
 * them in SharedPreferences, in one store per selected endpoint. The single instance loads any
 * saved state when first requested. onUserStateData wipes everything for a signed-out user, or
 * calls the service's download when the server's lastUpdate differs from the stored one.
 * onMessageCenterData then takes the downloaded data with the stamp and count from the user state,
 * saves all three and posts an update event on the default EventBus.
 */
package cz.brirotix.mobile.messageCenter.dataHolders;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import cz.brirotix.mobile.apiServiceClasses.EUCApi;
import cz.brirotix.mobile.application.App;
import cz.brirotix.mobile.endpoindSelector.dataManagers.EndpointsDataManager;
import cz.brirotix.mobile.menu.VOs.UserStateData;
import cz.brirotix.mobile.messageCenter.VOs.MessageCenterData;
import cz.brirotix.mobile.messageCenter.dataHolders.events.OnMessageCenterDataUpdateEvent;
import cz.brirotix.mobile.utils.Log;

import org.greenrobot.eventbus.EventBus;

public class MessageCenterDataManager {

    /**
     * Each name is prefixed with the selected endpoint, e.g. endpoint "prod" gives
     * "prod_MSGCENTER_DATA_KEY", so endpoints keep separate data. Keys are rebuilt on each call,
     * while the preferences file is opened once in the constructor.
     */
    private static String getKeyPreferences() {
        return EndpointsDataManager.getInstance().endpointsDataHolder.getSelectedEndpointName() + "_MSGCENTER_PREFERENCES";
    }

    private static String getKeyData() {
        return EndpointsDataManager.getInstance().endpointsDataHolder.getSelectedEndpointName() + "_MSGCENTER_DATA_KEY";
    }

    private static String getKeyLastUpdate() {
        return EndpointsDataManager.getInstance().endpointsDataHolder.getSelectedEndpointName() + "_MSGCENTER_LAST_UPDATE_KEY";
    }

    private static String getKeyCount() {
        return EndpointsDataManager.getInstance().endpointsDataHolder.getSelectedEndpointName() + "_MSGCENTER_COUNT_KEY";
    }

    public MessageCenterData messageCenterData;
    SharedPreferences prefs;
    Gson gson;
    /**
     * Server stamp of the data held; any difference from the user state's stamp triggers a
     * download.
     */
    private String lastUpdate;
    private Integer count;
    private static MessageCenterDataManager singleton;

    //CONSTRUCTOR
    public MessageCenterDataManager() {
        // The file follows the endpoint selected at construction time and is kept for the life of
        // the singleton.
        prefs = App.getInstance().getApplicationContext().getSharedPreferences(getKeyPreferences(), Context.MODE_PRIVATE);
        gson = new Gson();


        String data = prefs.getString(getKeyData(), null);

        // No saved JSON leaves messageCenterData null; a saved "null", written when data was null,
        // also parses back to null.
        if (data != null) {
            messageCenterData = gson.fromJson(data, MessageCenterData.class);
        }

        lastUpdate = prefs.getString(getKeyLastUpdate(), null);
        // A missing count defaults to 0.
        count = prefs.getInt(getKeyCount(), 0);
    }

    public void debugPrint() {
        try {
            Log.d(this.getClass().getSimpleName(), "[DEBUG PRINT] [MESSAGE CENTER DATA] " + messageCenterData.toString());
        } catch (Exception e) {
            Log.d(this.getClass().getSimpleName(), "[DEBUG PRINT] [MESSAGE CENTER DATA] " + messageCenterData);
        }
        Log.d(this.getClass().getSimpleName(), "[DEBUG PRINT] [LAST UPDATE] " + lastUpdate);
        Log.d(this.getClass().getSimpleName(), "[DEBUG PRINT] [COUNT] " + count);
    }


    //SINGLETON
    public static MessageCenterDataManager getInstance() {
        // Created lazily on first access, which also reads the stored state.
        if (singleton == null) {
            singleton = new MessageCenterDataManager();
        }
        return singleton;
    }

    public void onUserStateData(UserStateData userStateData) {
        if (userStateData == null) {
            return;
        }
        if (userStateData.messageCenter == null) {
            return;
        }

        // A signed-out user loses all stored message data.
        if (!userStateData.isSignedIn()) {
            clearData("onUserStateData #1 - uzivatel neni prihlasen");
            return;
        }


        if (userStateData.messageCenter != null) {
            Log.d(this.getClass().getSimpleName(), "[MessageCenterDataManager] [CHECK] UserStateData.messageCenter : "+userStateData.messageCenter.toString());
            try {
                // A null server lastUpdate makes equals throw, and the empty catch skips the
                // download; a null stored lastUpdate with a non-null server stamp always
                // downloads.
                if (!userStateData.messageCenter.lastUpdate.equals(lastUpdate)) {
                    Log.d(this.getClass().getSimpleName(), "[MessageCenterDataManager] [DOWNLOAD] UserStateData.messageCenter have differrent lastUpdate ... current lastUpdate : " + lastUpdate + " | userStateData.messageCenter.lastUpdate : " + userStateData.messageCenter.lastUpdate);
                    EUCApi.services().messageCenter.download("OnUserStateData_changedLastUpdate");

                }
            } catch (Exception e) {
            }
        } else {
            Log.e(this.getClass().getSimpleName(), "[MessageCenterDataManager] [CLEAR] UserStateData neobsahovala messageCenter takze jsme promazali holder");
            clearData("onUserStateData #2 - userStateData neobsahovala messageCenter");
        }
    }

    public void saveData() {
        // Three separate synchronous commits; a null lastUpdate passed to putString removes that
        // key.
        prefs.edit().putString(getKeyData(), gson.toJson(messageCenterData)).commit();
        prefs.edit().putString(getKeyLastUpdate(), lastUpdate).commit();
        prefs.edit().putInt(getKeyCount(), count).commit();
    }

    private void clearData(String from) {
        Log.e(this.getClass().getSimpleName(), "[MessageCenterDataManager] [CLEAR] mazeme vsechna data centra zprav na zaklade pozadavku od : " + from);
        messageCenterData = null;
        count = 0;
        lastUpdate = null;
        // A single edit removes all three keys in one commit; the preferences file itself stays.
        prefs
                .edit()
                .remove(getKeyData())
                .remove(getKeyCount())
                .remove(getKeyLastUpdate())
                .commit();
    }

    /**
     * Takes the freshly downloaded data and its user state. A null userStateData or messageCenter
     * makes the later reads throw, resetting lastUpdate to null and count to 0 instead of failing.
     */
    public void onMessageCenterData(MessageCenterData data, UserStateData userStateData) {
        try {
            messageCenterData = data;
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "[MessageCenterDataManager] [ERROR] saveData cant update messageCenterData... data is set to null");
            messageCenterData = null;
            prefs.edit().remove(getKeyData()).commit();
            e.printStackTrace();
        }


        try {
            lastUpdate = userStateData.messageCenter.lastUpdate;
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "[MessageCenterDataManager] [ERROR] saveData cant update lastUpdate... data is set to null");
            lastUpdate = null;
            prefs.edit().remove(getKeyLastUpdate()).commit();
            e.printStackTrace();
        }


        try {
            count = userStateData.messageCenter.count;
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "[MessageCenterDataManager] [ERROR] saveData cant update messages count... data is set to null");
            count = 0;
            prefs.edit().remove(getKeyCount()).commit();
            e.printStackTrace();
        }

        // Saves even after a reset, so stored and in-memory values match.
        saveData();

        // Posted after saving and carries the data now held, which may be null.
        EventBus.getDefault().post(new OnMessageCenterDataUpdateEvent(messageCenterData));
    }
}
