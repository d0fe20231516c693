/*
 * Exercises the floating endpoint selector on the login activity. It starts with one endpoint, and
 * adding the server's URL makes two. Tapping the new row makes it the current endpoint, closes the
 * selector and loads the login page from that endpoint. Between the add and the switch, the test
 * checks how the list takes drags inside its bottom sheet.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cz.brirotix.mobile.activities.LoadingAndLoginActivity;
import cz.brirotix.mobile.customViews.BottomSheetListView;
import cz.brirotix.mobile.endpoindSelector.dataManagers.EndpointsDataManager;
import cz.brirotix.mobile.endpoindSelector.fragments.FloatingEndpointSelector;
import cz.brirotix.mobile.fragments.webViewFragments.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The endpoint selector lists, adds and switches endpoints; the app then reloads from the new one. */
@RunWith(RobolectricTestRunner.class)
public class EndpointSelectorTest {

    @Test
    public void addsTheStubEndpointAndSwitchingReloadsConfigAndLoginPage() {
        LoadingAndLoginActivity activity = PortalRun.launch();
        // The selector is found by its fragment tag. The same tag returning null later shows that
        // it was dismissed.
        FloatingEndpointSelector selector = (FloatingEndpointSelector) activity.getSupportFragmentManager()
                .findFragmentByTag("floating_endpoint_selector");
        ListView rows = selector.getView().findViewById(R.id.endpointsListView);
        assertEquals(1, rows.getAdapter().getCount());

        ((EditText) selector.getView().findViewById(R.id.endpointNameEditText)).setText("Stub");
        ((EditText) selector.getView().findViewById(R.id.endpointUrlEditText)).setText(PortalRun.server.url());
        selector.getView().findViewById(R.id.btnAddEndpoint).performClick();
        // The count is read from the same ListView, so the added endpoint reaches the shown list
        // without fetching the view again.
        assertEquals(2, rows.getAdapter().getCount());
        // at its top, with a row below, the list keeps a drag for itself instead of the sheet
        rows.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 300, 10);
        assertTrue(((BottomSheetListView) rows).canScrollVertically(rows));

        // A view fresh from the adapter for row 1, the endpoint just added, carries the click
        // handler on its rounded container.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.roundedContainer).performClick();
        assertEquals(PortalRun.server.url(), EndpointsDataManager.getInstance().getEndpointUrl());
        PortalRun.await(() -> PortalRun.lastLoadedUrl(PortalRun.webSection(activity, R.id.fragmentContainer)) != null);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("floating_endpoint_selector"));
        WebViewFragment login = PortalRun.webSection(activity, R.id.fragmentContainer);
        // /prihlaseni/ on the new endpoint shows that the reload used the switched URL.
        assertEquals(PortalRun.server.url() + "/prihlaseni/", PortalRun.lastLoadedUrl(login));
    }
}
