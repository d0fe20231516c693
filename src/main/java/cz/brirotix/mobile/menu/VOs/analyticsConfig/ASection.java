package cz.brirotix.mobile.menu.VOs.analyticsConfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.brirotix.mobile.managers.analyticsManager.AnalyticsManagerHelper;

import java.io.Serializable;

/**
 * A logged section. Its uid is a cleaned-up uid ("web/cart"), or a prefix with a trailing
 * wildcard ("web/cart/*") that also matches every uid below it.
 */
public class ASection implements Serializable {

    @SerializedName("uid")
    @Expose
    private String uid;

    @SerializedName("name")
    @Expose
    private String name;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    private boolean hasWildcard() {
        return uid.endsWith("*");
    }

    public boolean isASectionForUID(String urlUID) {
        String sectionUID = AnalyticsManagerHelper.cleanUpUID(uid);
        if (hasWildcard()) {
            return urlUID.equals(sectionUID) || urlUID.startsWith(sectionUID + "/");
        }
        return urlUID.equals(sectionUID);
    }

    /**
     * What the wildcard matched, e.g. "42/detail" for uid "web/cart/*" and "web/cart/42/detail";
     * empty without a wildcard.
     */
    public String getParameters(String urlUID) {
        String sectionUID = AnalyticsManagerHelper.cleanUpUID(uid);
        if (!hasWildcard() || urlUID.length() <= sectionUID.length()) {
            return "";
        }
        return urlUID.substring(sectionUID.length() + 1);
    }
}
