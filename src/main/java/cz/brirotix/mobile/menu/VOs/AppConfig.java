/*
 * Gson model of the app configuration, bundling the menu configuration, the analytics settings and
 * an icon set list.
 */
package cz.brirotix.mobile.menu.VOs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.brirotix.mobile.menu.VOs.analyticsConfig.AnalyticsConfig;
import cz.brirotix.mobile.menu.VOs.iconset.IconsetItem;

import java.io.Serializable;
import java.util.List;

public class AppConfig implements Serializable {

    /**
     * Despite the key name menuDataJson, the value is parsed as a nested object, not as a string.
     */
    @SerializedName("menuDataJson")
    @Expose
    public MenuConfigData menuDataJson;

    @SerializedName("analyticsConfig")
    @Expose
    public AnalyticsConfig analyticsConfig = null;

    @SerializedName("iconset")
    @Expose
    public List<IconsetItem> iconset = null;
}
