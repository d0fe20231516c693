/*
 * One message-center entry as Gson reads it from JSON: an id, read flag, title, body, an icon name
 * looked up as a drawable, and an action.
 */
package cz.brirotix.mobile.messageCenter.VOs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Message implements Serializable {

    @SerializedName("uid")
    @Expose
    public String uid;
    @SerializedName("isRead")
    @Expose
    public Boolean isRead;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("icon")
    @Expose
    public String icon;
    @SerializedName("actionType")
    @Expose
    public ActionType actionType;
    @SerializedName("actionParams")
    @Expose
    public ActionParams actionParams;

}
