package cz.brirotix.mobile.menu.VOs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * lastUpdate is kept as text. count is null when the key is absent.
 */
public class MessageCenter implements Serializable {
    @SerializedName("lastUpdate")
    @Expose
    public String lastUpdate;

    @SerializedName("count")
    @Expose
    public Integer count;
}
