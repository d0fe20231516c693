/*
 * Caches card data in memory and as JSON in private SharedPreferences; both the file name and the
 * key start with the selected endpoint name. The lazily created singleton loads any saved JSON
 * when it is built. onEucCardData stores or removes a result and posts it on the default EventBus.
 * onUserStateData asks the API for data when a user is signed in and none is cached, and clears
 * the data on sign-out.
 */
package cz.brirotix.mobile.managers.eucCardManager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import cz.brirotix.mobile.apiServiceClasses.EUCApi;
import cz.brirotix.mobile.application.App;
import cz.brirotix.mobile.endpoindSelector.dataManagers.EndpointsDataManager;
import cz.brirotix.mobile.managers.eucCardManager.events.OnEucCardDataUpdateEvent;
import cz.brirotix.mobile.managers.eucCardManager.model.EucCardData;
import cz.brirotix.mobile.menu.VOs.UserStateData;

import org.greenrobot.eventbus.EventBus;

public class EucCardManager {
  private static EucCardManager singleton;
  /**
   * Field initializers run before the constructor body, so prefs and gson are ready when it reads
   * the saved JSON. The file is fixed by the endpoint selected at that moment, while getKeyData is
   * evaluated again on every access.
   */
  SharedPreferences prefs = App.getInstance().getApplicationContext().getSharedPreferences(getKeyPreferences(), Context.MODE_PRIVATE);
  Gson gson = new Gson();

  public EucCardData eucCardData;

  private static String getKeyPreferences() {
    return EndpointsDataManager.getInstance().endpointsDataHolder.getSelectedEndpointName() + "_EUCCARD_PREFERENCES";
  }

  private static String getKeyData() {
    return EndpointsDataManager.getInstance().endpointsDataHolder.getSelectedEndpointName() + "_EUCCARD_DATA_KEY";
  }

  public static EucCardManager getInstance() {
    if (singleton == null) {
      singleton = new EucCardManager();
    }
    return singleton;
  }

  public EucCardManager() {
    String eucCardDataStr = prefs.getString(getKeyData(), null);
    if (eucCardDataStr != null) {
      eucCardData = gson.fromJson(eucCardDataStr, EucCardData.class);
    }
  }

  public void onEucCardData(EucCardData result) {
    eucCardData = result;
    if (result != null) {
      saveData();
    } else {
      clearData();
    }
    // Posted for null too, so subscribers also learn that the data was cleared.
    EventBus.getDefault().post(new OnEucCardDataUpdateEvent(result));
  }

  private void saveData() {
    prefs.edit().putString(getKeyData(), gson.toJson(eucCardData)).commit();
  }

  private void clearData() {
    eucCardData = null;
    prefs.edit().remove(getKeyData()).commit();
  }

  public void onUserStateData(UserStateData result) {
    if (result.isSignedIn() && eucCardData == null) {
      EUCApi.services().eucCard.getEucCardData();
      return;
    }

    if (!result.isSignedIn()) {
      clearData();
    }
  }
}
