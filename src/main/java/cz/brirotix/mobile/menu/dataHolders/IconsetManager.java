/*
 * Holds the iconset list in memory and in SharedPreferences as Gson JSON. The preferences file is
 * chosen at construction, and the data key is worked out again on each save. onIconset replaces
 * and stores the list. getEucIcon turns a name or a data URI into a Bitmap through
 * Base64AdvanceDecoder, and setEucIcon puts that bitmap on an ImageView.
 */
package cz.brirotix.mobile.menu.dataHolders;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.brirotix.mobile.application.App;
import cz.brirotix.mobile.commons.Base64AdvanceDecoder;
import cz.brirotix.mobile.endpoindSelector.dataManagers.EndpointsDataManager;
import cz.brirotix.mobile.menu.VOs.iconset.IconsetItem;
import cz.brirotix.mobile.utils.Log;

import java.util.List;

/**
 * Keeps the icons of the config's iconset, stored per endpoint like the other managers' data,
 * and decodes them to bitmaps by name.
 */
public class IconsetManager {

    private static IconsetManager singleton;

    public static IconsetManager getInstance() {
        if (singleton == null) {
            singleton = new IconsetManager();
        }
        return singleton;
    }

    SharedPreferences prefs;
    Gson gson = new Gson();
    private List<IconsetItem> iconset;

    /**
     * Both names start with the selected endpoint's name: endpoint "test" gives the file
     * "test_ICONSET_PREFERENCES" and the key "test_ICONSET_DATA_KEY", so each endpoint keeps its
     * own iconset.
     */
    private static String getKeyPreferences() {
        return EndpointsDataManager.getInstance().endpointsDataHolder.getSelectedEndpointName() + "_ICONSET_PREFERENCES";
    }

    private static String getKeyData() {
        return EndpointsDataManager.getInstance().endpointsDataHolder.getSelectedEndpointName() + "_ICONSET_DATA_KEY";
    }

    public IconsetManager() {
        prefs = App.getInstance().getApplicationContext().getSharedPreferences(getKeyPreferences(), Context.MODE_PRIVATE);
        try {
            // A missing entry gives null from getString, and Gson returns null for null input, so
            // iconset stays null until onIconset; malformed JSON is caught and logged, also
            // leaving iconset null.
            iconset = gson.fromJson(prefs.getString(getKeyData(), null), new TypeToken<List<IconsetItem>>(){}.getType());
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "[IconsetManager] [ERROR] stored iconset cant be restored : " + e.toString());
        }
    }

    public void onIconset(List<IconsetItem> iconset) {
        this.iconset = iconset;
        // commit writes synchronously, so the list is stored when onIconset returns; a null list
        // is stored as the JSON text "null".
        prefs.edit().putString(getKeyData(), gson.toJson(iconset)).commit();
    }

    /**
     * Returns the bitmap of the icon of that name, or null when there is none. A value that is
     * itself a data URI is decoded as it is.
     */
    public Bitmap getEucIcon(String name) {
        if (name == null) {
            return null;
        }
        // Checked before the lookup, so an icon value that is already a data URI needs no iconset
        // entry.
        if (name.startsWith("data:")) {
            return Base64AdvanceDecoder.getDecodedImageBase64(name);
        }
        if (iconset != null) {
            for (IconsetItem item : iconset) {
                // The first item with this name and a non-null value wins; an entry with a null
                // value is skipped, and a later item of the same name can still match.
                if (name.equals(item.name) && item.value != null) {
                    return Base64AdvanceDecoder.getDecodedImageBase64(item.value);
                }
            }
        }
        Log.e(getClass().getSimpleName(), "[IconsetManager] icon not found : " + name);
        return null;
    }

    public void setEucIcon(ImageView imageView, String name) {
        // When no icon is found the bitmap is null, which clears the ImageView.
        imageView.setImageBitmap(getEucIcon(name));
    }
}
