/*
 * Gson model of the menu configuration: a login URL, the navigation items, the menu items with
 * optional nested groups, and a nav item uid. validateExtLinks rewrites items in place. For each
 * EXTLINK item whose uid does not look like a full URL, it prefixes the endpoint URL. This covers
 * top-level items and one group level below them.
 */
package cz.brirotix.mobile.menu.VOs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.brirotix.mobile.endpoindSelector.dataManagers.EndpointsDataManager;
import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MenuConfigData implements Serializable {

    @SerializedName("loginUrl")
    @Expose
    public String loginUrl = null;

    @SerializedName("navItems")
    @Expose
    public List<MenuItem> navItems = null;

    @SerializedName("items")
    @Expose
    public List<MenuItem> items = null;

    @Expose
    @SerializedName("navItemUID")
    public String navItemUID;

    public void validateExtLinks() {
        for (MenuItem item : items) {
            switch (item.type) {
                case EXTLINK: {
                    if(!isValidUrl(item.uid))
                        item.uid = EndpointsDataManager.getInstance().getEndpointUrl() + item.uid;
                    break;
                }
                case ITEMGROUP: {
                    if(item.items == null)
                        break;

                    for (MenuItem subitem : item.items) {
                        switch (subitem.type) {
                            case EXTLINK: {
                                if(!isValidUrl(subitem.uid))
                                    subitem.uid = EndpointsDataManager.getInstance().getEndpointUrl() + subitem.uid;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

    private boolean isValidUrl(String url) {
        Pattern p = Pattern.compile("^((https?:\\/\\/(www)?)|(www)).+(\\..{2,4})(\\/)?.+$");
        Matcher m = p.matcher(url);
        return m.matches();
    }
}
