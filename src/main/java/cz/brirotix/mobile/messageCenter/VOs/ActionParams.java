/*
 * Gson-mapped parameters of a message action, holding the target URL read from the JSON key "url".
 */
package cz.brirotix.mobile.messageCenter.VOs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActionParams implements Serializable {

    @SerializedName("url")
    @Expose
    public String url;

}
