/*
 * Top-level Gson wrapper that carries the message center data under the JSON key
 * "messageCenterJson".
 */
package cz.brirotix.mobile.messageCenter.VOs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageCenterJsonResponse implements Serializable {

    @SerializedName("messageCenterJson")
    @Expose
    public MessageCenterData messageCenterData;

}
