package cz.brirotix.mobile.menu.VOs.analyticsConfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Which domains are logged, which sections their URLs map to, and which section transitions are
 * logged as interactions.
 */
public class AnalyticsConfig implements Serializable {

    @SerializedName("domains")
    @Expose
    public List<ADomain> domains = null;

    @SerializedName("sections")
    @Expose
    public List<ASection> sections = null;

    @SerializedName("interactions")
    @Expose
    public List<AInteraction> interactions = null;
}
