/*
 * Holds the process-wide endpoint list and current selection, persisted as one Gson JSON string in
 * private SharedPreferences. The first getInstance call either loads the saved holder or creates
 * one containing the built-in default entry. Mutators change the in-memory holder and then call
 * saveData to write it back. Selecting an endpoint also posts OnEndpointChangedUpdateEvent on the
 * default EventBus.
 */
package cz.brirotix.mobile.endpoindSelector.dataManagers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;

import cz.brirotix.mobile.application.App;
import cz.brirotix.mobile.endpoindSelector.dataManagers.VOs.Endpoint;
import cz.brirotix.mobile.endpoindSelector.dataManagers.VOs.EndpointsDataHolder;
import cz.brirotix.mobile.endpoindSelector.events.OnEndpointChangedUpdateEvent;
import cz.brirotix.mobile.utils.Log;

import org.greenrobot.eventbus.EventBus;

public class EndpointsDataManager {

    private final static String SHARED_PREFERENCES_NAME = "ENDPOINTS_DATA_MANAGER_PREFS";

    private final static String ENDPOINTS_DATA_HOLDER = "ENDPOINTS_DATA_HOLDER";

    private static EndpointsDataManager singleton = null;

    /**
     * This is resolved from App's application context during construction, so App must already be
     * set up before the first getInstance call.
     */
    SharedPreferences prefs = App.getInstance().getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

    Gson gson = new Gson();

    /**
     * The adapter reads this holder directly, so its list order defines the row positions.
     */
    public EndpointsDataHolder endpointsDataHolder;


    public EndpointsDataManager() {
        String endpointsDataHolderJson = prefs.getString(ENDPOINTS_DATA_HOLDER, null);

        if (endpointsDataHolderJson != null) {
            // Saved JSON is parsed back into a holder, restoring the list and selected index from
            // the last saveData.
            endpointsDataHolder = gson.fromJson(endpointsDataHolderJson, EndpointsDataHolder.class);
        } else {
            endpointsDataHolder = new EndpointsDataHolder();
        }

    }

    /**
     * The manager is created on first use, and every later call returns that same instance.
     */
    public static EndpointsDataManager getInstance() {
        if (singleton == null) {
            singleton = new EndpointsDataManager();
        }
        return singleton;
    }

    public String getEndpointUrl() {
        return this.endpointsDataHolder.getSelectedEndpointURL();
    }

    private void clearData() {
        this.endpointsDataHolder = null;
        prefs.edit().remove(ENDPOINTS_DATA_HOLDER).commit();
    }

    public void addEndpoint(String endpointName, String endpointUrl) {
        // New entries are always CUSTOM and are appended at the end, so existing indices,
        // including selectedEndpoint, stay valid. Duplicate URLs are not checked.
        this.endpointsDataHolder.endpoints.add(new Endpoint(endpointName, endpointUrl, Endpoint.EndpointType.CUSTOM));
        saveData();
    }

    public void switchToEndpoint(Endpoint endpoint) {
        Log.i(this.getClass().getSimpleName(), " switch to endpoint EVENT test...");
        // Matching is by URL, not by object identity. For example, with [A at url1, B at url2],
        // passing a copy of B sets selectedEndpoint to 1. If nothing matches, nothing is saved or
        // posted.
        for (Integer i = 0; i < this.endpointsDataHolder.endpoints.size(); i++) {
            if (this.endpointsDataHolder.endpoints.get(i).endpointUrl.equals(endpoint.endpointUrl)) {
                this.endpointsDataHolder.selectedEndpoint = i;
                saveData();
                Log.i(this.getClass().getSimpleName(), this.getClass().getSimpleName() + " sending EVENT OnEndpointChangedUpdateEvent");
                // The event is posted only after the new index has been saved, so subscribers that
                // read getEndpointUrl see the new endpoint.
                EventBus.getDefault().post(new OnEndpointChangedUpdateEvent());
                break;
            }
        }

    }


    public void removeEndpoint(String nodeUrl) {
        saveData();
    }

    /**
     * commit writes on the calling thread. If serialization throws, the error is logged and the
     * stored value keeps its previous contents.
     */
    public void saveData() {
        try {
            String jsonString = gson.toJson(this.endpointsDataHolder);
            prefs.edit().putString(ENDPOINTS_DATA_HOLDER, jsonString).commit();
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "[ERROR] saveData cant save endpointsDataHolder... data is set to null");
            e.printStackTrace();
        }
    }

    public String getEndpointDomain() {
        try {
            // Returns only the host part of the selected URL, without scheme, port or path. Any
            // exception yields null.
            return Uri.parse(this.getEndpointUrl()).getHost();
        } catch (Exception e) {
            return null;
        }
    }
}
