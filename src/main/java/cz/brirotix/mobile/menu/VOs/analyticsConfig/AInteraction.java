package cz.brirotix.mobile.menu.VOs.analyticsConfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A transition between two section uids that is logged as screen_view_interaction.
 */
public class AInteraction implements Serializable {

    @SerializedName("fromUID")
    @Expose
    public String fromUID;

    @SerializedName("toUID")
    @Expose
    public String toUID;
}
