/*
 * Event kinds for device events; @SerializedName makes Gson write and read each constant as
 * exactly this uppercase string.
 */
package cz.brirotix.mobile.managers.deviceEventsManager.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public enum EventType implements Serializable{


    @SerializedName("NOTIFICATION_RECEIVED")
     NOTIFICATION_RECEIVED,

    @SerializedName("NOTIFICATION_INTERACTION")
     NOTIFICATION_INTERACTION

}
