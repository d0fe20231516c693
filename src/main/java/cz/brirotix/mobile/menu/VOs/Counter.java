/*
 * Gson model pairing a uid with a count; count is a nullable Integer, so a missing value stays
 * null.
 */
package cz.brirotix.mobile.menu.VOs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Counter implements Serializable {
    @SerializedName("uid")
    @Expose
    public String uid;

    @SerializedName("count")
    @Expose
    public Integer count;
}
