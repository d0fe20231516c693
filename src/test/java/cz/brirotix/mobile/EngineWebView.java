package cz.brirotix.mobile;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The web engine's part that Robolectric's WebView lacks: its handler and the focused link's URL. */
@Implements(WebView.class)
public class EngineWebView extends ShadowWebView {

    public static String focusedLink;

    @Implementation
    protected Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }

    @Implementation
    protected void requestFocusNodeHref(Message hrefMsg) {
        hrefMsg.getData().putString("url", focusedLink);
    }
}
