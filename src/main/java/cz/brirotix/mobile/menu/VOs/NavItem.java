/*
 * Gson model of a navigation entry with a uid, a name, an icon and an ItemType.
 */
package cz.brirotix.mobile.menu.VOs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.brirotix.mobile.menu.VOs.menuItem.ItemType;

import java.io.Serializable;

public class NavItem implements Serializable {

    @SerializedName("uid")
    @Expose
    public String uid;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("icon")
    @Expose
    public String icon;

    @SerializedName("type")
    @Expose
    public ItemType type;


}
