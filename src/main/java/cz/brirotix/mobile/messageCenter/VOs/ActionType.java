/*
 * Maps the JSON strings of a message's action type to enum constants through Gson, e.g.
 * "no-action" becomes NOACTION.
 */
package cz.brirotix.mobile.messageCenter.VOs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public enum ActionType implements Serializable {
    @SerializedName("url")
    URL,
    @SerializedName("native")
    NATIVE,
    @SerializedName("extLink")
    EXTLINK,
    @SerializedName("no-action")
    NOACTION

}
