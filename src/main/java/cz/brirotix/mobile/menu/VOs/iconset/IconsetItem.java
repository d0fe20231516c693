package cz.brirotix.mobile.menu.VOs.iconset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One icon of the config's iconset: its name and its image as a base64 data URI (PNG or SVG).
 */
public class IconsetItem implements Serializable {

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("value")
    @Expose
    public String value;
}
