/*
 * Gson model of one analytics event delivered in UserStateData, with an id, a type and free-form
 * data.
 */
package cz.brirotix.mobile.menu.VOs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class AppsFlyerEvent implements Serializable {

    @SerializedName("eventId")
    @Expose
    public String eventId;

    @SerializedName("eventType")
    @Expose
    public String eventType;

    /**
     * Gson fills Object values with its default types, for example Double for JSON numbers and
     * maps for nested objects.
     */
    @SerializedName("eventData")
    @Expose
    public Map<String, Object> eventData;
}
