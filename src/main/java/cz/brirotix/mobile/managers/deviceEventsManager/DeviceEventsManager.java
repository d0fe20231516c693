/*
 * Queues device events in memory and rewrites the whole list to SharedPreferences as JSON after
 * every change, under keys built from the selected endpoint name. The constructor restores the
 * saved list, or starts an empty one when nothing is stored or parsing throws. addDeviceEvent and
 * clearData change the list and then save it. uploadEvents hands sending to the deviceEvents
 * service of EUCApi.
 */
package cz.brirotix.mobile.managers.deviceEventsManager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.brirotix.mobile.apiServiceClasses.EUCApi;
import cz.brirotix.mobile.application.App;
import cz.brirotix.mobile.endpoindSelector.dataManagers.EndpointsDataManager;
import cz.brirotix.mobile.managers.deviceEventsManager.model.DeviceEvent;
import cz.brirotix.mobile.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceEventsManager {

    private static DeviceEventsManager singleton;
    public DeviceEventsHolder deviceEventsHolder;
    SharedPreferences prefs;
    Gson gson;
    public Boolean uploading = false;

    private static String getKeyPreferences(){
        return  EndpointsDataManager
                .getInstance()
                .endpointsDataHolder
                .getSelectedEndpointName()+"_DEVICE_EVENTS_PREFERENCES";
    }

    private static String getKeyData(){
        return  EndpointsDataManager
                .getInstance()
                .endpointsDataHolder
                .getSelectedEndpointName()+"_DEVICE_EVENTS_DATA_KEY";
    }


    /**
     * Wrapper that gives the stored JSON the shape {"deviceEvents":[...]}.
     */
    public class DeviceEventsHolder implements Serializable {


        @Expose
        @SerializedName("deviceEvents")
        public ArrayList<DeviceEvent> deviceEvents = null;
    }

   public DeviceEventsManager(){
        this.prefs = App.getInstance().getApplicationContext().getSharedPreferences(getKeyPreferences(),Context.MODE_PRIVATE);
       this.gson = new Gson();

       // The null default tells "nothing stored yet" apart from stored data.
       String json = this.prefs.getString(getKeyData(),null);
       if(json!=null) {
           try {
               this.deviceEventsHolder = this.gson.fromJson(json,DeviceEventsHolder.class);
           }
           catch (Exception e){
               e.printStackTrace();
               // After a parse failure the holder is replaced with an empty list, so the
               // unreadable stored events are lost and get overwritten on the next save.
               if(
                       this.deviceEventsHolder == null ||
                               this.deviceEventsHolder.deviceEvents == null
               ){
                   this.deviceEventsHolder = new DeviceEventsHolder();
                   this.deviceEventsHolder.deviceEvents = new ArrayList<>();
               }
           }

           Log.d(getClass().getSimpleName(),"[DeviceEventsManager] v local store byly ulozeny data device events holderu, probehla inicializace holderu... aktualni velikost holderu je "+deviceEventsHolder.deviceEvents.size()+" zprav. Zpravy : "+deviceEventsHolder.deviceEvents.toString());


       }
       else{
           Log.d(getClass().getSimpleName(),"[DeviceEventsManager] v local store nejsou ulozeny zadna data device events, probiha inicializace holderu...");
           this.deviceEventsHolder = new DeviceEventsHolder();
           this.deviceEventsHolder.deviceEvents = new ArrayList<>();
       }


   }

   /**
    * Logs the count and the contents; if building the text throws, it logs the list by plain
    * concatenation instead.
    */
   public void debugPrint(){
       try{
           Log.d(getClass().getSimpleName(),"[DeviceEventsManager] [DEBUG PRINT] [DEVICE EVENTS] count "+this.deviceEventsHolder.deviceEvents.size() +" | deviceEvents : "+this.deviceEventsHolder.deviceEvents.toString());}
       catch (Exception e){
           Log.d(getClass().getSimpleName(),"[DeviceEventsManager] [DEBUG PRINT] [DEVICE EVENTS] " +this.deviceEventsHolder.deviceEvents);}

       Log.d(getClass().getSimpleName(),"[DeviceEventsManager] [DEBUG PRINT] [COUNT] " +this.deviceEventsHolder.deviceEvents.size());}


    public static DeviceEventsManager getInstance(){
        if (singleton == null){
            singleton = new DeviceEventsManager();
        }
        return singleton;
    }

    public void addDeviceEvent(DeviceEvent de){
        this.deviceEventsHolder.deviceEvents.add(de);
        // Every add re-serializes the entire list, so each save grows with the queue length.
        saveData();
    }

    public void clearData(){
       this.deviceEventsHolder.deviceEvents.clear();
       // Saving the empty list overwrites the stored events rather than removing the key.
       saveData();
    }

    private void saveData(){
       // Serialization and write errors are logged and swallowed, so the in-memory list can then
       // differ from the stored copy.
       try {
           Log.d(getClass().getSimpleName(), "[DeviceEventsManager] [SAVE DATA] saving device events to local store with holder size " + this.deviceEventsHolder.deviceEvents.size());
           String json = this.gson.toJson(this.deviceEventsHolder);
           this.prefs.edit().putString(getKeyData(), json).commit();
       }catch (Exception e){
           Log.e(getClass().getSimpleName(), "[DeviceEventsManager] [SAVE DATA] [ERROR] saveData error : "+e.toString());
           e.printStackTrace();
       }

    }

    public void uploadEvents(){
       // Only triggers the service call; the queue is not cleared here.
       EUCApi.services().deviceEvents.uploadDeviceEvents();
    }


}
