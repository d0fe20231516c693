/*
 * Unit checks of AnalyticsManagerHelper.cleanUpUID, ADomain.getADomain and ASection matching and
 * parameter extraction, run under Robolectric so that android.net.Uri works. Domains and sections
 * are built through Gson from JSON because their fields are private and have no setters.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import cz.brirotix.mobile.managers.analyticsManager.AnalyticsManagerHelper;
import cz.brirotix.mobile.menu.VOs.analyticsConfig.ADomain;
import cz.brirotix.mobile.menu.VOs.analyticsConfig.ASection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the screen views: uid clean-up, domain matching and section matching. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsRulesTest {

    @Test
    public void uidsAreCleanedAndMatchedToDomainsAndSections() {
        // Leading, doubled and trailing slashes are dropped, and so is a trailing wildcard, so
        // both a raw path and a wildcard section uid clean to "web/cart".
        assertEquals("web/cart", AnalyticsManagerHelper.cleanUpUID("//web//cart/"));
        assertEquals("web/cart", AnalyticsManagerHelper.cleanUpUID("web/cart/*"));
        assertEquals("a uid of slashes alone", "", AnalyticsManagerHelper.cleanUpUID("//"));

        ADomain domain = new Gson().fromJson("{\"domain\":\"https://app.example\",\"name\":\"web\"}", ADomain.class);
        assertTrue(domain.getADomain("https://app.example/cart/?a=1"));
        assertTrue("a bare host", domain.getADomain("app.example"));
        // Hosts must be equal, not merely share a prefix: app.example.other.example begins with
        // app.example but is a different host.
        assertFalse(domain.getADomain("https://app.example.other.example/cart/"));
        // A string without "://" is compared as a bare host, and other.example differs from the
        // domain's host app.example.
        assertFalse(domain.getADomain("other.example"));

        ASection exact = new Gson().fromJson("{\"uid\":\"web/cart\",\"name\":\"cart\"}", ASection.class);
        assertTrue(exact.isASectionForUID("web/cart"));
        assertFalse(exact.isASectionForUID("web/cart/42"));
        assertEquals("", exact.getParameters("web/cart"));
        ASection wildcard = new Gson().fromJson("{\"uid\":\"web/cart/*\",\"name\":\"cart_detail\"}", ASection.class);
        assertTrue(wildcard.isASectionForUID("web/cart/42/items"));
        // The wildcard's own base matches through the equals branch, while web/cartoons fails
        // because the base must be followed by a slash.
        assertTrue(wildcard.isASectionForUID("web/cart"));
        assertFalse(wildcard.isASectionForUID("web/cartoons"));
        // Parameters skip the base and its separating slash: "web/cart" has 8 characters, so
        // substring(9) gives "42/items".
        assertEquals("42/items", wildcard.getParameters("web/cart/42/items"));
        // Equal lengths hit the length guard, so the result is empty instead of substring(9) on an
        // 8-character string.
        assertEquals("", wildcard.getParameters("web/cart"));
    }
}
