package cz.brirotix.mobile.menu.VOs.menuItem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One menu entry of the config: a section (URL, NATIVE, EXTLINK) or a group of sub-items
 * (ITEMGROUP). anyOf, allOf and notAnyOf name the user state groups that may see it.
 */
public class MenuItem implements Serializable {

    @SerializedName("uid")
    @Expose
    public String uid;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("icon")
    @Expose
    public String icon;

    @SerializedName("desc")
    @Expose
    public String desc;

    @SerializedName("type")
    @Expose
    public ItemType type;

    @SerializedName("items")
    @Expose
    public List<MenuItem> items = null;

    @SerializedName("anyOf")
    @Expose
    public List<String> anyOf = null;

    @SerializedName("allOf")
    @Expose
    public List<String> allOf = null;

    @SerializedName("notAnyOf")
    @Expose
    public List<String> notAnyOf = null;

    @SerializedName("style")
    @Expose
    public Style style;

    /**
     * Boxed, so a missing flag stays null and reads as not blocked.
     */
    @SerializedName("unsignedStateBlocked")
    @Expose
    public Boolean unsignedStateBlocked;

    public MenuItem(String name, String uid, ItemType type) {
        this.name = name;
        this.uid = uid;
        this.type = type;
    }

    /**
     * True when an unsigned-state URL opened in this section must not send the app to the login.
     */
    public boolean isUnsignedStateBlocked() {
        return unsignedStateBlocked != null && unsignedStateBlocked;
    }

    public static class Style implements Serializable {
        /**
         * "top", "bottom" or anything else for none.
         */
        @SerializedName("divider")
        @Expose
        public String divider;

        @SerializedName("bgColor")
        @Expose
        public String bgColor;

        @SerializedName("textColor")
        @Expose
        public String textColor;
    }
}
