package cz.brirotix.mobile.menu.VOs.menuItem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Each JSON string maps to a constant, e.g. "ITEMGROUP" becomes ITEMGROUP.
 */
public enum ItemType implements Serializable {
    @SerializedName("URL")
    URL,
    @SerializedName("EXTLINK")
    EXTLINK,
    @SerializedName("ITEMGROUP")
    ITEMGROUP,
    @SerializedName("NATIVE")
    NATIVE
}
