/*
 * Holds the message list under the JSON key "messages"; the data manager persists and restores
 * this object with Gson.
 */
package cz.brirotix.mobile.messageCenter.VOs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MessageCenterData implements Serializable {

    @SerializedName("messages")
    @Expose
    public List<Message> messages = null;

}
