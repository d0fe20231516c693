/*
 * Notification payload of a device event: the notification id and the action URL, serialized by
 * Gson under these JSON names through reflection on package-private fields.
 */
package cz.brirotix.mobile.managers.deviceEventsManager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EventData implements Serializable {

    @SerializedName("notificationId")
    @Expose
    int notificationId;
    @SerializedName("actionUrl")
    @Expose
    String actionUrl;


    public EventData(int notificationId, String actionUrl){
        this.notificationId = notificationId;
        this.actionUrl = actionUrl;
    }
}
