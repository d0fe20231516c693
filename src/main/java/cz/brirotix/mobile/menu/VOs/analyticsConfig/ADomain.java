package cz.brirotix.mobile.menu.VOs.analyticsConfig;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A logged domain. Its name replaces the domain at the start of a section uid, e.g. domain
 * "https://app.example" with name "web" turns "https://app.example/cart/" into "web/cart".
 */
public class ADomain implements Serializable {

    @SerializedName("domain")
    @Expose
    private String domain;

    @SerializedName("name")
    @Expose
    private String name;

    public String getDomain() {
        return domain;
    }

    public String getName() {
        return name;
    }

    /**
     * True for a URL on this domain's host or for that bare host, e.g. "app.example".
     */
    public boolean getADomain(String urlOrHost) {
        if (urlOrHost == null || domain == null) {
            return false;
        }
        String host = urlOrHost.contains("://") ? Uri.parse(urlOrHost).getHost() : urlOrHost;
        return host != null && host.equalsIgnoreCase(Uri.parse(domain).getHost());
    }
}
