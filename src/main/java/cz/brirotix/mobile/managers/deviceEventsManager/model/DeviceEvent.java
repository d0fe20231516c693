/*
 * One device event as Gson writes it under the given JSON names: the device token and UID, an int
 * timestamp, the event type and the notification payload. All values are set once through the
 * constructor.
 */
package cz.brirotix.mobile.managers.deviceEventsManager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceEvent implements Serializable {

    @SerializedName("deviceToken")
    @Expose
    public String deviceToken;
    @SerializedName("deviceUID")
    @Expose
    public String deviceUID;
    /**
     * A 32-bit int; its unit and origin are fixed by the callers that build events.
     */
    @SerializedName("eventTimestamp")
    @Expose
    public int eventTimestamp;
    @SerializedName("eventType")
    @Expose
    public EventType eventType;



    @SerializedName("eventData")
    @Expose
    public EventData eventData;

    public DeviceEvent(String deviceToken, String deviceUID, int eventTimestamp, EventType type, EventData eventData){
        this.deviceToken = deviceToken;
        this.deviceUID = deviceUID;
        this.eventTimestamp = eventTimestamp;
        this.eventType = type;
        this.eventData = eventData;


    }

}
