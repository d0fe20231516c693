/*
 * Hosts one menu section's web content in a WebView and decides where each navigation goes. Web
 * links to the endpoint are reloaded through loadUrl so the app's headers go with them, while
 * mail, phone, store and external links are handed to other apps. Page starts and main-frame
 * requests are watched so the host activity can switch between the signed-in and unsigned screens,
 * with the URL passed on through the deep link managers. The fragment and its WebViewClient share
 * the history manager, requiredRefresh, initialUrl and the pending file chooser callback. A file
 * input opens a camera and content chooser, and downloads go through DownloadManager or, for
 * calendar files, a background fetch that opens a calendar intent.
 */
package cz.brirotix.mobile.fragments.webViewFragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import cz.brirotix.mobile.R;
import cz.brirotix.mobile.activities.LoadingAndLoginActivity;
import cz.brirotix.mobile.activities.MainAndMenuActivity;
import cz.brirotix.mobile.apiServiceClasses.EUCApi;
import cz.brirotix.mobile.application.App;
import cz.brirotix.mobile.endpoindSelector.dataManagers.EndpointsDataManager;
import cz.brirotix.mobile.events.UpdateBackNavigationItemVisibility;
import cz.brirotix.mobile.fragments.menuFragments.SectionFragment;
import cz.brirotix.mobile.managers.AppData;
import cz.brirotix.mobile.managers.WebViewHistoryManager;
import cz.brirotix.mobile.managers.analyticsManager.AnalyticsManager;
import cz.brirotix.mobile.managers.deeplinkManagers.SSODeepLinkManager;
import cz.brirotix.mobile.managers.deeplinkManagers.SectionDeepLinkManager;
import cz.brirotix.mobile.managers.eucCardManager.EucCardManager;
import cz.brirotix.mobile.menu.VOs.menuItem.ItemType;
import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;
import cz.brirotix.mobile.menu.dataHolders.MenuConfigDataManager;
import cz.brirotix.mobile.menu.dataHolders.UserStateDataManager;
import cz.brirotix.mobile.menu.dataHolders.events.OnShowFloatingWebView;
import cz.brirotix.mobile.utils.ICALParser;
import cz.brirotix.mobile.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import net.fortuna.ical4j.data.ParserException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for the swipe gesture of the layout root and for scroll changes of the WebView's view
 * tree, which configureWebView registers.
 */
public class WebViewFragment extends SectionFragment implements SwipeRefreshLayout.OnRefreshListener, ViewTreeObserver.OnScrollChangedListener {

    /**
     * Assigned in onCreateView; methods such as loadUrl and doRefreshIfRequired need it, so they
     * only work once the view has been created.
     */
    public WebView webView;
    private View view;
    private String logTag;

    /**
     * Built in newInstance, and again in onCreateView when the instance came from the empty
     * constructor and still has none. loadUrl, onPageFinished and shouldOverrideUrlLoadingMulti
     * all add to it, and the error page and onBackBtnClick read from it.
     */
    public WebViewHistoryManager webViewHistoryManager;
    public Uri mCapturedImageURI = null;
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;
    public ValueCallback<Uri[]> fileChooserCallback;
    /**
     * Holds the page's file input callback from onShowFileChooser until the chooser result
     * arrives. It is set back to null after each answer, because the WebView expects every
     * callback to be answered once.
     */
    public ValueCallback<Uri[]> webViewFileChooserCallBackFilePath;

    public static final int REQUEST_SELECT_FILE = 100;
    public static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Request code passed to ActivityCompat.requestPermissions when the file chooser or the
     * e-prescription camera dialog asks for camera access.
     */
    public static final int PERMISSIONS_FOR_CAMERA_AND_GALLERY = 1;
    /**
     * Request code passed with the storage permission request that onDownloadStart makes below
     * Android Q.
     */
    public static final int PERMISSIONS_FOR_DOWNLOADING = 2;

    /**
     * Photo file that the camera app writes to through EXTRA_OUTPUT. The chooser result reads it
     * when the result carries no data intent.
     */
    public File cameraPhoto;
    /**
     * When false, the swipe gesture only hides the spinner and no reload happens.
     */
    public Boolean pullDownRefreshEnabled = true;
    /** Opened instead of the section's base URL when the view is created; null opens the base URL. */
    public String startUrl;
    /**
     * Set by updateRequiredRefresh on each page start and finish. doRefreshIfRequired reloads only
     * while it is true.
     */
    private Boolean requiredRefresh = true;


    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the fragment is created. onShowFileChooser launches it with the camera and
     * content chooser.
     */
    ActivityResultLauncher<Intent> imageChooserActivityResultLauncehr = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        try {
                            Uri[] results = null;

                            if (result.getResultCode() == Activity.RESULT_OK) {
                                // A camera capture writes into cameraPhoto and returns no data
                                // intent, so a null intent is taken to mean the photo branch. A
                                // picked document comes back as a data string instead.
                                if (result.getData() == null) {
                                    results = new Uri[]{Uri.fromFile(cameraPhoto)};
                                } else {
                                    String dataString = result.getData().getDataString();
                                    // When the data string is null, results stays null, and a null
                                    // result answers the page as if nothing was chosen.
                                    if (dataString != null) {
                                        results = new Uri[]{Uri.parse(dataString)};
                                    }
                                }
                            }

                            // The callback is answered and then cleared, so a later chooser does
                            // not answer an already-used callback.
                            webViewFileChooserCallBackFilePath.onReceiveValue(results);
                            webViewFileChooserCallBackFilePath = null;
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else if (webViewFileChooserCallBackFilePath != null) {
                        // Cancelled: the page's file input waits for an answer before it opens again
                        webViewFileChooserCallBackFilePath.onReceiveValue(null);
                        webViewFileChooserCallBackFilePath = null;
                    }
                }
            });


    /**
     * The fragment framework needs a public no-argument constructor. Instances made through it
     * have no menuItem, logTag or history manager until onCreateView adds the history manager.
     */
    public WebViewFragment() {}

    /**
     * Creates the fragment for one menu item. It sets the menu item, a log tag that includes the
     * item's name, and a history manager that shares that tag.
     */
    public static WebViewFragment newInstance(MenuItem menuItem) {

        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.menuItem = menuItem;
        try {
            // For a menu item named "Home" the tag is "[WebViewFragment | Home]". A null menuItem
            // throws here, and the catch uses "null" for the name.
            webViewFragment.logTag = "[" + webViewFragment.getClass().getSimpleName() + " | " + webViewFragment.menuItem.name + "]";
        } catch (Exception e) {
            webViewFragment.logTag = "[" + webViewFragment.getClass().getSimpleName() + " | null]";
            e.printStackTrace();
            Log.e(webViewFragment.getClass().getSimpleName(), "ERROR when fragment create logTag... ");
        }

        webViewFragment.webViewHistoryManager = new WebViewHistoryManager(webViewFragment.logTag);

        return webViewFragment;
    }



    /* LIFECYCLE
       ========================================================================================================================================================================================================================================================
    */


    @SuppressLint({"SetJavaScriptEnabled", "WrongViewCast"})
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is the SwipeRefreshLayout, which is why view is cast to it both here
        // and in onRefresh.
        view = inflater.inflate(R.layout.web_view_fragment, container, false);
        webView = view.findViewById(R.id.wrapperWebView);
        ((SwipeRefreshLayout) view).setOnRefreshListener(this);
        // The settings, clients and javascript interface must be in place before the first load
        // below, or the first page would load without them.
        configureWebView(webView);

        configureCookies(webView);

        if (webViewHistoryManager == null) {
            webViewHistoryManager = new WebViewHistoryManager(logTag);
        }
        // The actor string only labels the load in the logs. A startUrl set before onCreateView
        // replaces the section's base URL for the first page only.
        loadUrl(startUrl != null ? startUrl : getSectionBaseUrl(), "#onCreateViewInWebViewFragment");
        return view;
    }



    /**
     * Third-party cookie acceptance is a per-WebView setting, so it takes the view. The global
     * accept flag is set on the shared CookieManager.
     */
    private void configureCookies(WebView webView) {
        CookieManager.getInstance().setAcceptCookie(true); // Enable/accept cookies
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true); // Accept third party cookies
    }



    @JavascriptInterface
    public void openInExtBrowser(String extUrlStringJsonMessageBody) {
        Log.d(logTag, "openInExtBrowser : " + extUrlStringJsonMessageBody);
        try {
            JSONObject jsonObject = new JSONObject(extUrlStringJsonMessageBody);
            String extUrlString = jsonObject.getString("extUrlString");

            openInExtBrowser(Uri.parse(extUrlString));
        } catch (JSONException e) {
            Log.e(logTag, "Chyba pri zachyceni javascript message : " + e.toString());
            e.printStackTrace();
        }
    }



    /**
     * Only web addresses are opened, in the external browser; any other scheme is refused, as
     * pages of any site can call this through the javascript interface.
     */
    public void openInExtBrowser(Uri extUrl) {
        if (!"http".equalsIgnoreCase(extUrl.getScheme()) && !"https".equalsIgnoreCase(extUrl.getScheme())) {
            Log.e(logTag, "openInExtBrowser refused for : " + extUrl);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(extUrl);
        try {
            // With no browser installed, startActivity throws ActivityNotFoundException, and the
            // user sees a toast instead of a crash.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "Nepodařilo se otevřít prohlížeč.", Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Applies every WebView setting, listener and client this fragment relies on. It runs once per
     * created view, before cookies are set and the first URL is loaded.
     */
    private void configureWebView(WebView webView) {

        webView.setPadding(0, 0,0,0);

        // configure webview
        webView.getSettings().setJavaScriptEnabled(true); // Enable Javascript
        webView.getSettings().setDomStorageEnabled(true); // Enable DOM storage

        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);


        // Gets the activity that is attached at view creation. The listener keeps this context for
        // the DownloadManager service and for receiver registration.
        webView.setDownloadListener(new CustomDownloadListener(getActivity()));

        // Instantiate a WebView client instance to detect webpage loading started... and other events.
        webView.setWebViewClient(webViewClient);


        webView.getViewTreeObserver().addOnScrollChangedListener(this);



        // Stores the WebView's default user agent so that downloads and the calendar fetch can
        // send the same User-Agent header as the pages.
        AppData.getInstance().setUserAgent(webView.getSettings().getUserAgentString());

        {

            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // With multiple windows on, target=_blank links and window.open calls go to
            // onCreateWindow instead of replacing the current page.
            webView.getSettings().setSupportMultipleWindows(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setSaveFormData(true);

            webView.getSettings().setSupportZoom(false);
            // Calls later in this block override earlier ones, so built-in zoom controls end up
            // off even though they were enabled above.
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setDisplayZoomControls(false);
            // With LOAD_NO_CACHE every load goes to the network. With no connection an endpoint
            // page fails and onReceivedError shows the offline page.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(true);
            try {
                webView.getSettings().setSavePassword(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        // The alpha byte is zero, so the WebView is fully transparent and the layout's background
        // shows until the page paints.
        webView.setBackgroundColor(0x00FFFFFF);


        webView.setWebChromeClient(webViewChromeClient);

        // Exposes this fragment's @JavascriptInterface methods, here only
        // openInExtBrowser(String), to page scripts under the name "android".
        webView.addJavascriptInterface(this, "android");
    }


    /**
     * Runs on the swipe gesture. The spinner is always turned off at once, because no load
     * progress is wired back to it.
     */
    @Override
    public void onRefresh() {
        if (pullDownRefreshEnabled) {
            // The history URL is only read for the log line; the reload itself takes the WebView's
            // current URL.
            String url = webViewHistoryManager.getHistoryUrl();
            Log.d(logTag, "[LIFECYCLE] [REFRESH] ::: swipeRefreshLayout make call doRefreshIfRequired() ... url : " + url);
            doRefreshIfRequired();
        }
        ((SwipeRefreshLayout) view).setRefreshing(false);
    }


    @Override
    public void doRefreshIfRequired() {
        if (requiredRefresh) {
            String url = null;
            try {
                // getUrl is null before any page has loaded, and the catch also covers a WebView
                // that is not yet there. Either case leads to the base URL branch.
                url = webView.getUrl();
            } catch (Exception e) {}

            if (url == null) {
                Log.e(logTag, "doRefreshIfRequired nebylo schopno ziskat targetUrl. Proto zobrazi url pro dany menuItem : " + getSectionBaseUrl());
                loadUrl(getSectionBaseUrl(), "#doRefreshifRequired-1");

            } else if (url != null && !url.contains("rf=1") && !url.contains("/sso/")) {
                Log.d(logTag, "doRefreshIfRequired provadi refresh pro url : " + url);
                loadUrl(url, "#doRefreshifRequired-2");

            } else {
                Log.e(logTag, "doRefreshIfRequired ignoruje refresh pro url (bud rf=1 nebo /sso/) : " + url);
            }

        }
    }



    /**
     * Every app-initiated navigation goes through here so the headers from AppData reach the
     * server. It also refreshes the back button visibility and records the URL in the history
     * before the load starts.
     */
    public void loadUrl(String url, String actor) {
        Log.d(logTag, "[LIFECYCLE] >>> [LOAD URL from actor : " + actor +" ] ::: loadUrl ... url : " + url + " | headers : " + AppData.getInstance().getHeaders());
        Log.d(logTag, "[LIFECYCLE] [REDIRECT TEST] loadUrl : " + url + " xxx " + webView.getOriginalUrl());

        {
            try {
                // A null menuItem makes building the event text throw, which is reported instead
                // of stopping the load.
                EventBus.getDefault().post(new UpdateBackNavigationItemVisibility(logTag +" "+ menuItem.name));
            } catch (Exception e) {
                String errorMessage = "bug fix #63163 - error : " + e.toString();
                Log.e(logTag, errorMessage);
                Log.reportErrorToFirebase(errorMessage);
            }
        }

        // Recreate the history manager if adding the url fails
        try {
            // If adding fails, a fresh history manager with the same tag replaces the old one and
            // the URL is added again, so the load below still happens even when the history cannot
            // be kept.
            this.webViewHistoryManager.addHistoryUrl(url, "WebViewFragment-loadUrl");
        } catch (Exception e) {
            try {
                this.webViewHistoryManager = new WebViewHistoryManager(logTag);
                this.webViewHistoryManager.addHistoryUrl(url, "WebViewFragment-loadUrl#2");
            } catch (Exception ex) {
                String errorMessage = "TODO FIX BUG #0001 - error : " + ex.toString();
                Log.e(logTag, errorMessage);
                Log.reportErrorToFirebase(errorMessage);
            }
        }

        // The WebView sends extra headers only with this main request and not with the requests
        // that follow from the page itself. That is why endpoint links are routed back through
        // this method.
        webView.loadUrl(url, AppData.getInstance().getHeaders());
    }



    /**
     * Loads the previous URL of this fragment's history (the floating web view's back button).
     */
    public void onBackBtnClick() {
        // When the history has nothing to return, the call gives null and the page stays as it is.
        String historyUrl = webViewHistoryManager.getAndClearHistoryUrl();
        if (historyUrl != null) {
            loadUrl(historyUrl, "#onBackBtnClick");
        }
    }

    /**
     * Replaces the page with an inline offline screen after an endpoint load error. Its retry link
     * points to the last history URL, or to the section's base URL when there is none. The card
     * link at the bottom is added only when the user is signed in and card data is loaded.
     */
    private void showLoadUrlErrorHtmlString(String from) {
        Log.e(logTag, "[LIFECYCLE] >>> [WebViewFragment] [AMA OPO TEST] chyba nacteni stranky od : " + from);

        // Both conditions must hold. Card data left over from an earlier session does not show the
        // link while the user is signed out.
        Boolean userHasEUCCard = UserStateDataManager.getInstance().isUserSignedIn() &&
                EucCardManager.getInstance().eucCardData != null;

        String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><title>Document</title><style> @font-face { font-family: 'Manrope'; font-weight: normal; src: url(Manrope-Regular.ttf); } @font-face { font-family: 'Manrope'; font-weight: bold; src: url(Manrope-Bold.ttf); } @font-face { font-family: 'Manrope'; font-weight: 900; src: url(Manrope-ExtraBold.ttf); } @font-face { font-family: 'Manrope'; font-weight: 200; src: url(Manrope-Light.ttf); } @font-face { font-family: 'Manrope'; font-weight: 500; src: url(Manrope-Semibold.ttf); } html, body { height: 100vh; } body { display: flex; flex-direction: column; align-items: center; justify-content: center; padding: 0 24px; } * { font-family: 'Manrope'; font-style: normal; background-color: #F2F4F7; } .main { display: flex; flex-direction: column; justify-content: center; align-items: center; width: 90vw; margin-top: auto; margin-bottom: auto; } .main-bottom { position: absolute; bottom: 15vw; width: 90vw; } .warning-icon { width: 80px; height: 80px; margin-bottom: 48px; } .text-content { display: flex; flex-direction: column; width: 100%; margin-bottom: 20vw; } .text-content__title { font-weight: 600; font-size: 18px; line-height: 22px; color: #26334D; text-align: center; margin: 0; margin-bottom: 16px; } .text-content__description { font-weight: 400; font-size: 14px; line-height: 20px; color: #666A80; text-align: center; margin: 0; margin-bottom: 24px; } .text-content__button { display: flex; align-items: center; justify-content: center; box-sizing: border-box; width: 100%; text-decoration: none; padding: 14px 16px; background: linear-gradient(117.12deg, #FF0099 0%, #E6007A 100%); border-radius: 12px; font-weight: 600; font-size: 16px; line-height: 18px; color: #FFFFFF; } .euc-card-link { display: flex; justify-content: space-between; align-items: center; box-sizing: border-box; width: 100%; padding: 14px 16px; background: #FFFFFF; border-radius: 12px; text-decoration: none; } .euc-card-link--left { display: flex; align-items: center; gap: 12px; background: #FFFFFF; } .euc-card-link__qr { width: 26px; height: 26px; background: #FFFFFF; } .euc-card-link__text { margin: 0; background: #FFFFFF; font-weight: 600; font-size: 16px; line-height: 18px; color: #26334D; } .euc-card-link__arrow { opacity: 0.25; } </style></head><body><div class=\"main\"><div class=\"warning-icon\"><svg width=\"80\" height=\"80\" viewBox=\"0 0 80 80\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><circle cx=\"40\" cy=\"40\" r=\"40\" fill=\"white\"/><path fill-rule=\"evenodd\" clip-rule=\"evenodd\" d=\"M40 25V25C48.285 25 55 31.715 55 40V40C55 48.285 48.285 55 40 55V55C31.715 55 25 48.285 25 40V40C25 31.715 31.715 25 40 25Z\" stroke=\"url(#paint0_linear_1525_64009)\" stroke-width=\"1.5\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/><path d=\"M40.0003 40.8333V32.5\" stroke=\"url(#paint1_linear_1525_64009)\" stroke-width=\"1.5\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/><path d=\"M39.9987 46.6667C39.7687 46.6667 39.582 46.8533 39.5837 47.0833C39.5837 47.3133 39.7703 47.5 40.0003 47.5C40.2303 47.5 40.417 47.3133 40.417 47.0833C40.417 46.8533 40.2303 46.6667 39.9987 46.6667\" stroke=\"url(#paint2_linear_1525_64009)\" stroke-width=\"1.5\" stroke-linecap=\"round\" stroke-linejoin=\"round\"/><defs><linearGradient id=\"paint0_linear_1525_64009\" x1=\"25\" y1=\"25\" x2=\"60.938\" y2=\"43.4061\" gradientUnits=\"userSpaceOnUse\"><stop stop-color=\"#FF0099\"/><stop offset=\"1\" stop-color=\"#E6007A\"/></linearGradient><linearGradient id=\"paint1_linear_1525_64009\" x1=\"39.167\" y1=\"32.5\" x2=\"41.6611\" y2=\"32.7555\" gradientUnits=\"userSpaceOnUse\"><stop stop-color=\"#FF0099\"/><stop offset=\"1\" stop-color=\"#E6007A\"/></linearGradient><linearGradient id=\"paint2_linear_1525_64009\" x1=\"39.167\" y1=\"46.25\" x2=\"41.1635\" y2=\"47.2726\" gradientUnits=\"userSpaceOnUse\"><stop stop-color=\"#FF0099\"/><stop offset=\"1\" stop-color=\"#E6007A\"/></linearGradient></defs></svg></div><div class=\"text-content\"><h2 class=\"text-content__title\">Nejste připojeni k internetu</h2><p class=\"text-content__description\">Zkontrolujte připojení k internetu. <br>(wifi nebo mobilní data)</p><a class=\"text-content__button\" href=\"" +
                (webViewHistoryManager.getHistoryUrl() != null
                        ? webViewHistoryManager.getHistoryUrl()
                        : getSectionBaseUrl()) +
                "\">Zkusit znovu</a></div></div>" +
                (userHasEUCCard ? "" +
                        "<div class=\"main-bottom\">" +
                        "<a class=\"euc-card-link\" href=\"" + EndpointsDataManager.getInstance().getEndpointUrl() + "/euc-karta/" + "\">" +
                        "<div class=\"euc-card-link--left\">" +
                        "<div class=\"euc-card-link__qr\">" +
                        "<svg width=\"26\" height=\"26\" viewBox=\"0 0 26 26\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path fill-rule=\"evenodd\" clip-rule=\"evenodd\" d=\"M4.87663 1.95898C3.26533 1.95898 1.95996 3.26435 1.95996 4.87565V8.64348C1.95996 9.0577 2.29575 9.39348 2.70996 9.39348C3.12417 9.39348 3.45996 9.0577 3.45996 8.64348V4.87565C3.45996 4.09278 4.09376 3.45898 4.87663 3.45898H8.64446C9.05867 3.45898 9.39446 3.1232 9.39446 2.70898C9.39446 2.29477 9.05867 1.95898 8.64446 1.95898H4.87663ZM17.3584 1.95898C16.9442 1.95898 16.6084 2.29477 16.6084 2.70898C16.6084 3.1232 16.9442 3.45898 17.3584 3.45898H21.1262C21.9091 3.45898 22.5429 4.09278 22.5429 4.87565V8.64348C22.5429 9.0577 22.8787 9.39348 23.2929 9.39348C23.7071 9.39348 24.0429 9.0577 24.0429 8.64348V4.87565C24.0429 3.26435 22.7375 1.95898 21.1262 1.95898H17.3584ZM20.1191 10.7036C20.1191 11.1179 19.7834 11.4536 19.3691 11.4536H15.1658C14.7516 11.4536 14.4158 11.1179 14.4158 10.7036V6.50031C14.4158 6.08609 14.7516 5.75031 15.1658 5.75031H19.3691C19.7834 5.75031 20.1191 6.08609 20.1191 6.50031V10.7036ZM18.6191 9.95364V7.25031H15.9158V9.95364H18.6191ZM6.71094 5.96296C6.29672 5.96296 5.96094 6.29875 5.96094 6.71296V10.834C5.96094 11.2482 6.29672 11.584 6.71094 11.584H10.8319C11.2461 11.584 11.5819 11.2482 11.5819 10.834V6.71296C11.5819 6.29875 11.2461 5.96296 10.8319 5.96296H6.71094ZM7.46094 10.084V7.46296H10.0819V10.084H7.46094ZM6.63086 14.5473C6.21665 14.5473 5.88086 14.8831 5.88086 15.2973V19.5006C5.88086 19.9148 6.21665 20.2506 6.63086 20.2506H10.8342C11.2484 20.2506 11.5842 19.9148 11.5842 19.5006V15.2973C11.5842 14.8831 11.2484 14.5473 10.8342 14.5473H6.63086ZM7.38086 18.7506V16.0473H10.0842V18.7506H7.38086ZM15.1665 14.4173C15.5807 14.4173 15.9165 14.7531 15.9165 15.1673V17.334C15.9165 17.7482 15.5807 18.084 15.1665 18.084C14.7523 18.084 14.4165 17.7482 14.4165 17.334V15.1673C14.4165 14.7531 14.7523 14.4173 15.1665 14.4173ZM17.1182 18.5339C16.704 18.5339 16.3682 18.8697 16.3682 19.2839C16.3682 19.6981 16.704 20.0339 17.1182 20.0339H19.2848C19.699 20.0339 20.0348 19.6981 20.0348 19.2839C20.0348 18.8697 19.699 18.5339 19.2848 18.5339H17.1182ZM16.9082 15.1673C16.9082 14.7531 17.244 14.4173 17.6582 14.4173H19.2832C19.6974 14.4173 20.0332 14.7531 20.0332 15.1673C20.0332 15.5815 19.6974 15.9173 19.2832 15.9173H17.6582C17.244 15.9173 16.9082 15.5815 16.9082 15.1673ZM2.70996 16.6078C3.12417 16.6078 3.45996 16.9436 3.45996 17.3578V21.1256C3.45996 21.9085 4.09376 22.5423 4.87663 22.5423H8.64446C9.05867 22.5423 9.39446 22.8781 9.39446 23.2923C9.39446 23.7065 9.05867 24.0423 8.64446 24.0423H4.87663C3.26533 24.0423 1.95996 22.7369 1.95996 21.1256V17.3578C1.95996 16.9436 2.29575 16.6078 2.70996 16.6078ZM24.0429 17.3578C24.0429 16.9436 23.7071 16.6078 23.2929 16.6078C22.8787 16.6078 22.5429 16.9436 22.5429 17.3578V21.1256C22.5429 21.9085 21.9091 22.5423 21.1262 22.5423H17.3584C16.9442 22.5423 16.6084 22.8781 16.6084 23.2923C16.6084 23.7065 16.9442 24.0423 17.3584 24.0423H21.1262C22.7375 24.0423 24.0429 22.7369 24.0429 21.1256V17.3578Z\" fill=\"url(#paint0_linear_1974_90669)\"/><path opacity=\"0.05\" fill-rule=\"evenodd\" clip-rule=\"evenodd\" d=\"M15.1658 10.7043H19.3691V6.50098H15.1658V10.7043ZM6.71094 6.71363H10.8319V10.8346H6.71094V6.71363ZM6.63086 15.2979H10.8342V19.5013H6.63086V15.2979Z\" fill=\"url(#paint1_linear_1974_90669)\"/><defs><linearGradient id=\"paint0_linear_1974_90669\" x1=\"1.95996\" y1=\"1.95898\" x2=\"28.414\" y2=\"15.5075\" gradientUnits=\"userSpaceOnUse\"><stop stop-color=\"#FF0099\"/><stop offset=\"1\" stop-color=\"#E6007A\"/></linearGradient><linearGradient id=\"paint1_linear_1974_90669\" x1=\"6.63086\" y1=\"6.50098\" x2=\"22.0181\" y2=\"14.2229\" gradientUnits=\"userSpaceOnUse\"><stop stop-color=\"#FF0099\"/><stop offset=\"1\" stop-color=\"#E6007A\"/></linearGradient></defs></svg>" +
                        "</div>" +
                        "<p class=\"euc-card-link__text\">Zobrazit EUC kartu</p>" +
                        "</div>" +
                        "<span class=\"euc-card-link__arrow\">" +
                        "<svg width=\"7\" height=\"12\" viewBox=\"0 0 7 12\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path opacity=\"0.25\" fill-rule=\"evenodd\" clip-rule=\"evenodd\" d=\"M4.45344 6.00316L0.305501 10.3582C0.0639052 10.5946 -0.0355446 10.9505 0.0461664 11.2865C0.127877 11.6224 0.377717 11.8847 0.697672 11.9705C1.01763 12.0563 1.35667 11.9519 1.58179 11.6982L7 6.00948L5.60933 4.54937L1.56373 0.301791C1.33861 0.0481331 0.999567 -0.0562811 0.679612 0.0295095C0.359656 0.1153 0.109817 0.377613 0.0281057 0.713543C-0.0536053 1.04947 0.0458445 1.40544 0.28744 1.6418L4.45344 6.00316Z\" fill=\"#26334D\"/></svg>" +
                        "</span>" +
                        "</a>" +
                        "</div>" : "") +
                "</body></html>";

        // Encoding as base64 keeps characters such as '#' in the CSS colours and '%' from being
        // read as URL syntax, which happens when loadData gets plain markup. getBytes uses the
        // platform charset, UTF-8 on Android, to match the page's meta charset.
        String base64 = Base64.encodeToString(html.getBytes(), Base64.NO_PADDING);
        webView.loadData(base64, "text/html", "base64");
    }










    /* Scroll listener
      ========================================================================================================================================================================================================================================================
   */
    @Override
    public void onScrollChanged() {
        webView.getScrollY();
    }




    /* WebViewClient custom stuff and logiging
      ========================================================================================================================================================================================================================================================
   */
    WebViewClient webViewClient = new WebViewClient() {

        // URL of the last navigation started as a non-redirect, or of the last finished page.
        // onPageFinished compares against it to detect redirects. It is null until the first of
        // these.
        String initialUrl;

        // Builds the tag from the menu item's name each time. A null menuItem gives the "null"
        // form instead of throwing.
        public String getLogTag() {
            try {
                return "[WebViewClient | " + menuItem.name + "]";
            } catch (Exception e) {
                return "[WebViewClient | null]";
            }
        }


        // Decides whether the page may keep loading in this fragment or belongs to the other
        // activity. The locker is updated before the two checks, and both redirecting branches
        // return early, so updateRequiredRefresh, the back button event and super are skipped for
        // them.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(getLogTag(), "[LIFECYCLE] >>> onPageStarted " + url);
            Log.d(getLogTag(), "MENUITEM : " + menuItem.uid + " | url : " + url);
            Log.d(getLogTag(), "[LIFECYCLE] [REDIRECT TEST] onPageStarted : " + url + " xxx " + view.getOriginalUrl());

            UserStateDataManager.getInstance().updateUnsignedStateLocker(getActivity(), url, "onPageStarted#1");


            // pretestujeme / prevedeme zda je url pro unsignedState? Pokud jo, a zaroven jsme v signedIn state, tak prejdeme na unsigned
            if (UserStateDataManager.getInstance().isUrlForUnsignedState(url) && getActivity() instanceof MainAndMenuActivity && menuItem.type != ItemType.EXTLINK && !menuItem.uid.equals("/lekari") && !menuItem.uid.equals("/lekari/") && !menuItem.isUnsignedStateBlocked()) {
                Log.d(getLogTag(), "onPageStarted(WebView view, String url, Bitmap favicon) [CANCEL] webView handle url request for unsigned activity ... url : " + url);

                UserStateDataManager.getInstance().updateUnsignedStateLocker(getActivity(), url, "onPageStarted#2");

                SSODeepLinkManager.getInstance().registerDeepLink(url);

                Log.d("AMA", "[UNSIGNED LOCKER] locker LOCK when webView must go to unsigned state Activity for url : " + url);

                ((MainAndMenuActivity) getActivity()).goToUnsignedActivity();
                return;

            } else if (getActivity() instanceof LoadingAndLoginActivity &&
                    UserStateDataManager.getInstance().isUserSignedIn() &&
                    !UserStateDataManager.getInstance().isUrlForUnsignedState(url) &&
                    menuItem.type != ItemType.EXTLINK &&
                    !menuItem.uid.equals("/lekari") &&
                    url.contains(EndpointsDataManager.getInstance().getEndpointUrl())) {

                Log.d(getLogTag(), "onPageStarted(WebView view, String url, Bitmap favicon) [CANCEL] webView handle url request for signedIn activity when is it in ungidned activity ... url : " + url);

                SectionDeepLinkManager.getInstance().registerDeepLink(url);

                ((LoadingAndLoginActivity) getActivity()).startApp("WebViewFragment:onPageStartedUrlForSignedInState");
                return;
            }

            Log.d(getLogTag(), "onPageStarted(WebView view, String url, Bitmap favicon) [CONTINUE] ... url : " + url);
            updateRequiredRefresh(url);

            EventBus.getDefault().post(new UpdateBackNavigationItemVisibility(logTag +" "+ menuItem.name));

            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }



        // This fires for subresources as well as pages. Only failures whose URL contains the
        // endpoint URL replace the view with the offline page; a failing image from another host
        // is only logged.
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.e(getLogTag(), "[WEBVIEW ERROR] onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) ... chyba nacitani url : " + request.getUrl().toString() + " ... error #1: " + error.toString());

            if (request.getUrl().toString().contains(EndpointsDataManager.getInstance().getEndpointUrl())) {
                showLoadUrlErrorHtmlString("onReceiveError : " + error.toString());
            } else {
                Log.d(getLogTag(), "onReceiveError ignorujeme protoze neni url webove app : " + error.toString());
            }

            super.onReceivedError(view, request, error);
        }



        // An error status on any request whose URL contains the endpoint URL replaces the view
        // with the offline page, whether it was the main page or one of its resources.
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            Log.e(getLogTag(), "[WEBVIEW ERROR] onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) ... chyba nacitani url : " + request.getUrl().toString() + " ... error #2: " + errorResponse.getReasonPhrase());

            if (request.getUrl().toString().contains(EndpointsDataManager.getInstance().getEndpointUrl())) {
                showLoadUrlErrorHtmlString("onReceivedHttpError : " + errorResponse.toString());
            } else {
                Log.e(getLogTag(), "onReceivedHttpError ignorujeme protoze neni url webove app : " + errorResponse.toString());
            }

            super.onReceivedHttpError(view, request, errorResponse);
        }



        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.e(getLogTag(), "onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) ... chyba nacitani url : " + error.getUrl().toString() + " ... error #3: " + error.toString());

            // The default handler cancels the load, so a page with a certificate error stays
            // unloaded after being logged.
            super.onReceivedSslError(view, handler, error);
        }



        @Override
        public void onPageFinished(WebView view, String url) {
            UserStateDataManager.getInstance().updateUnsignedStateLocker(getActivity(), url, "onPageFinished#1");

            Log.d(getLogTag(), "[LIFECYCLE] >>> onPageFinished " + url);
            Log.d(getLogTag(), "[LIFECYCLE] [REDIRECT TEST] onPageFinished : " + url + " xxx " + view.getOriginalUrl());

            boolean redirectDetected;
            try {
                // On the first page initialUrl is still null, so equals throws, and the catch
                // treats the load as no redirect.
                redirectDetected = !this.initialUrl.equals(url);
            } catch (Exception e) {
                e.printStackTrace();
                redirectDetected = false;
            }

            webViewHistoryManager.debugPrint("before redirect test");
            Log.d(getLogTag(), "====== [REDIRECT TEST] START : " + redirectDetected);
            if (redirectDetected) {

                Log.d(getLogTag(), "REDIRECT TEST from : " + initialUrl);
                Log.d(getLogTag(), "REDIRECT TEST   to : " + url);

                Log.d(getLogTag(), "REDIRECT TEST removedUrl [" + initialUrl + "] ... konec nacitani url : " + url);
                webViewHistoryManager.removeLast(initialUrl);

                Log.d(getLogTag(), "REDIRECT TEST addedUrl [" + url + "] ... konec nacitani url : " + url);
                webViewHistoryManager.addHistoryUrl(url, "WebViewFragment-onPageFinished-redirectDETECTED");
                initialUrl = url;

            } else {
                Log.d(getLogTag(), "REDIRECT TEST addedUrl [" + url + "] ... konec nacitani url : " + url);
                webViewHistoryManager.addHistoryUrl(url, "WebViewFragment-onPageFinished-redirectNONE");
                initialUrl = url;
            }
            Log.d(getLogTag(), "====== [REDIRECT TEST] FINISH ------------------------");
            webViewHistoryManager.debugPrint("after redirect test");

            updateRequiredRefresh(url);
            // Each finished URL is passed to the analytics manager, including pages outside the
            // endpoint.
            AnalyticsManager.getInstance().log(url);

            // user state data are refreshed only for pages of the web app
            if (url.contains(EndpointsDataManager.getInstance().getEndpointUrl())) {
                Log.d(getLogTag(),"onPageFinished [" + url + "] ... byl dokoncen request vuci webove app.. overuji userStateData zaslanim requstu");
                EUCApi.services().userStateData.getUserStateData("finish:" + menuItem.name);
            } else {
                Log.d(getLogTag(),"onPageFinished [" + url + "] ... byl dokoncen request mimo webovou app.. ignoruji request na userStateData");
            }


            // Pages under "/erecepty/" may prompt for camera access here, after the history and
            // state updates are done.
            qrCodePermissionsHotFix(url);
            EventBus.getDefault().post(new UpdateBackNavigationItemVisibility(logTag +" "+ menuItem.name));

            super.onPageFinished(view, url);
        }



        // The WebView calls this on a background thread, not the UI thread, so the section switch
        // below is posted to the UI thread. Returning an empty response leaves a blank page in
        // place of the real one; returning null lets the WebView load the request itself.
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            if (request.isForMainFrame() || request.isRedirect()) {
                Log.d(getLogTag(), "[LIFECYCLE] >>> shouldInterceptRequest | mainFrame " + request.isForMainFrame()+ " | redirect " + request.isRedirect() + " | url : " + request.getUrl().toString());
            }

            if (request.isForMainFrame()) {
                UserStateDataManager.getInstance().updateUnsignedStateLocker(getActivity(), request.getUrl().toString(), "shouldInterceptRequest#1");

                try {
                    // SSO return url while the login activity is in background is postponed to the deeplink manager
                    if (getActivity() instanceof LoadingAndLoginActivity
                            && request.getUrl().toString().contains("MobileReturn?formCode")
                            && !((LoadingAndLoginActivity) getActivity()).onForeground ) {

                        Log.e(getLogTag(), "[APP START : " + menuItem.uid + "] shouldInterceptRequest #X #CANCEL mainFrame:" + request.isForMainFrame() + " CANCEL REQUEST " + request.getUrl().toString() + " ... add url to SSODeeplinkManger and waiting for on resume or deeplink...");
                        UserStateDataManager.getInstance().updateUnsignedStateLocker(getActivity(), request.getUrl().toString(), "shouldInterceptRequest#2");

                        SSODeepLinkManager.getInstance().registerDeepLink(request.getUrl().toString());
                        String html = "";
                        ByteArrayInputStream bais = new ByteArrayInputStream(html.getBytes());
                        WebResourceResponse response = new WebResourceResponse("text/html", "UTF-8", bais);
                        return response;
                    } else {
                        Log.d(getLogTag(), "[APP START : " + menuItem.uid + "] shouldInterceptRequest #X #CONTINUE mainFrame:" + request.isForMainFrame()+ " CONTINUE REQUEST " + request.getUrl().toString());
                    }
                } catch (Exception e) {
                    Log.e(getLogTag(),"[APP START : " + menuItem.uid + "] shouldInterceptRequest #X #EXCEPTION mainFrame:" + request.isForMainFrame()+ " EXCEPTION REQUEST " + e.toString());
                }
            }


            // In the foreground login activity, a signed-in endpoint URL that is not for the
            // unsigned state is not shown here. It is stored as a section deep link and answered
            // with a blank page, and the user state request lets the app move to the signed-in
            // screens.
            if (request.isForMainFrame() &&
                    getActivity() instanceof LoadingAndLoginActivity &&
                    ((LoadingAndLoginActivity) getActivity()).onForeground &&
                    !UserStateDataManager.getInstance().isUrlForUnsignedState(request.getUrl().toString()) &&
                    UserStateDataManager.getInstance().isUserSignedIn() &&
                    request.getUrl().toString().contains(EndpointsDataManager.getInstance().getEndpointUrl())) {
                Log.d(getLogTag(),"[LIFECYCLE] >>> AMA TEST shouldInterceptRequest identifi url for signedIn state... User signed in state : " + UserStateDataManager.getInstance().isUserSignedIn() + " | url : " + request.getUrl().toString());
                SectionDeepLinkManager.getInstance().registerDeepLink(request.getUrl().toString());
                String html = "";
                ByteArrayInputStream bais = new ByteArrayInputStream(html.getBytes());
                WebResourceResponse response = new WebResourceResponse("text/html", "UTF-8", bais);

                EUCApi.services().userStateData.getUserStateData("#identifiedRequestForShowUrlInSignedInState");
                return response;

            } else if (request.isForMainFrame()) {

                // Looks up whether the URL belongs to a menu item, so a page that a native section
                // shows is opened in that section rather than here.
                MenuConfigDataManager.RepresentedResult representedResult = MenuConfigDataManager.getInstance().getMenuItemRepresentedWithUrl(request.getUrl().toString());

                // GET request for url represented by native menu item is shown in its section
                if (representedResult != null && representedResult.getRepresentedMenuItem().type.toString().equals(ItemType.NATIVE.toString()) & request.getMethod().equals("GET")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.d(getLogTag(),"shouldInterceptRequest #A .. isForMainFrame : " + request.isForMainFrame() + " | isRedirect : " + request.isRedirect() + " | method : " + request.getMethod() + " ... url pro otevreni v novem webViewFragment : " + request.getUrl().toString() + " have headers : " + request.getRequestHeaders().toString());
                            if (getActivity() instanceof  MainAndMenuActivity) {
                                ((MainAndMenuActivity) getActivity()).showSection(representedResult.getRepresentedMenuItem(), MainAndMenuActivity.TransactionType.GOTO, "#shouldInterceptRequest");

                            } else if (getActivity() instanceof  LoadingAndLoginActivity && UserStateDataManager.getInstance().isUserSignedIn()) {
                                // In the login activity the target is stored first, and
                                // goToSignedInState is then called to move to the signed-in
                                // screens.
                                SectionDeepLinkManager.getInstance().registerDeepLink(representedResult.targetUrl);
                                ((LoadingAndLoginActivity) getActivity()).goToSignedInState("startToShowEUCCardWhenOffline");
                            }
                        }
                    });

                    // Null lets this WebView load the page as usual, while the posted runnable
                    // opens the matching section.
                    return null;
                }
            }

            if (request.isForMainFrame()) {
                Log.d(getLogTag(),"shouldInterceptRequest #B .. isForMainFrame : " + request.isForMainFrame() + " | isRedirect : " + request.isRedirect() + " | method : " + request.getMethod() + " ... url : " + request.getUrl().toString() + " have headers : " + request.getRequestHeaders().toString());
            }

            return super.shouldInterceptRequest(view, request);
        }



        // Fires the registration_start event when the URL contains the SSO register action. The
        // same device and app fields go into a Bundle for Firebase and into a Map for AppsFlyer. A
        // flag is also committed to the "registration_events" preferences. commit writes it at
        // once, so the flag is there even if the process ends right after.
        private void checkUrlAndLogAnalytics(String url) {
            if (url.contains("do=introBlock-sso-register")) {
                try {
                    //Firebase a appsflyer
                    Log.d(getLogTag(), "[REGISTRATION EVENT] ... registration_start");
                    Bundle startSignUpBundle = new Bundle();
                    Map<String, Object> startSignUpBundleForAppsFlyer = new HashMap<>();

                    startSignUpBundle.putString("deviceUID", AppData.getInstance().getDeviceUID());
                    startSignUpBundleForAppsFlyer.put("deviceUID", AppData.getInstance().getDeviceUID());

                    startSignUpBundle.putString("platform", AppData.getInstance().getPlatform());
                    startSignUpBundleForAppsFlyer.put("platform",AppData.getInstance().getPlatform());

                    startSignUpBundle.putString("deviceOsVersion", AppData.getInstance().getDeviceOsVersion());
                    startSignUpBundleForAppsFlyer.put("deviceOsVersion",AppData.getInstance().getDeviceOsVersion());

                    startSignUpBundle.putString("appVersion", AppData.getInstance().getAppVersion());
                    startSignUpBundleForAppsFlyer.put("appVersion",AppData.getInstance().getAppVersion());

                    startSignUpBundle.putString("appVersionCode", AppData.getInstance().getAppVersionCode());
                    startSignUpBundleForAppsFlyer.put("appVersionCode",AppData.getInstance().getAppVersionCode());

                    Log.d(getLogTag(),"REGISTARACE START");
                    FirebaseAnalytics.getInstance(getContext()).logEvent("registration_start", startSignUpBundle);
                    AppsFlyerLib.getInstance().logEvent(getContext(), "registration_start", startSignUpBundleForAppsFlyer);

                    SharedPreferences.Editor editor = App.getInstance().getApplicationContext().getSharedPreferences("registration_events", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("required_registration_finish", true).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Older Android versions call this String overload. The URL is treated as a GET that is
        // not a redirect.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(getLogTag(), "[LIFECYCLE] >>> shouldOverrideUrlLoading(WebView view, String url) #1 ... url : " + url);
            Log.d(getLogTag(), "[LIFECYCLE] [REDIRECT TEST] !!!!!!!!!C!!!!!!!!!! shouldOverrideUrlLoadingMulti : " + url);
            return shouldOverrideUrlLoadingMulti(url,"GET", false);
        }



        // POST requests are left to the default handling
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // POST navigations return the default answer and skip the shared routing below.
            if (request.getMethod().equals("POST")) {
                Log.d(getLogTag(), "[LIFECYCLE] >>> shouldOverrideUrlLoading(WebView view, WebResourceRequest request) #2A .. isForMainFrame : " + request.isForMainFrame() + " | method : " + request.getMethod() + " ... url : " + request.getUrl().toString());
                Log.d(getLogTag(), "[LIFECYCLE] [REDIRECT TEST] !!!!!!!!!A!!!!!!!!!! shouldOverrideUrlLoading redirect : " + request.isRedirect() + " | " + request.getUrl().toString());

                return super.shouldOverrideUrlLoading(view, request);
            }

            Log.d(getLogTag(), "[LIFECYCLE] >>> shouldOverrideUrlLoading(WebView view, WebResourceRequest request) #2B .. isForMainFrame : " + request.isForMainFrame() + " | method : " + request.getMethod() + " ... url : " + request.getUrl().toString());
            Log.d(getLogTag(), "[LIFECYCLE] [REDIRECT TEST] !!!!!!!!!B!!!!!!!!!! shouldOverrideUrlLoading redirect : " + request.isRedirect() + " | " + request.getUrl().toString() + " xxxx " + webView.getOriginalUrl());

            return shouldOverrideUrlLoadingMulti(request.getUrl().toString(), request.getMethod(), request.isRedirect());
        }



        // Returns true when the app handled the URL itself and false when the WebView should load
        // it. The checks run in order: analytics, store links, the openInExtBrowser=1 flag,
        // mailto, tel, then web links. Any other scheme is consumed without action.
        private boolean shouldOverrideUrlLoadingMulti(String url, String method, Boolean redirect) {
            Log.d(getLogTag(), "[LIFECYCLE] >>> shouldOverrideUrlLoadingMulti #3 ... method : " + method + " | url : " + url);

            // The analytics check runs for every routed URL before any of the branches below can
            // return.
            checkUrlAndLogAnalytics(url);

            if (url.startsWith("https://play.google.com/store/apps/details")) {
                // Open the Play Store link
                Intent openPlayStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(openPlayStoreIntent);
                return true;

            } else if (url.contains("openInExtBrowser=1")) {
                openInExtBrowser(Uri.parse(url));
                return true;
            }


            // uzivatel kliknul na email
            else if (url.startsWith("mailto:")) {
                Log.d(getLogTag(), "IDENTIFIKOVAN EMAIL " + url);
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                Log.d(getLogTag(), "Pozadavek zaslani emailu na : " + url);

                intent.setData(Uri.parse(url));

                startActivity(Intent.createChooser(intent, "Odesla email"));
            }



            // uzivatel kliknul na telefon
            else if (url.startsWith("tel:")) {
                Log.d(getLogTag(), "Pozadavek vytoceni telefoniho cisla : " + url);
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            }


            // pro webove odkazy
            else if (url.startsWith("http:") || url.startsWith("https:")) {

                Log.d(getLogTag(), "[LIFECYCLE] [REDIRECT TEST] shouldOverrideUrlLoadingMulti ... redirect : " + redirect + " url : " + url);

                // A user navigation becomes the new initialUrl and a history entry. A redirect
                // replaces the last history entry instead, and only when one exists, so the
                // history does not gain one entry per hop.
                if (!redirect) {
                    initialUrl = url;
                    webViewHistoryManager.addHistoryUrl(url, "WebViewFragment-shouldOverrideUrlLoadingMulti");

                } else {
                    if (webViewHistoryManager.isAvailableHistoryUrl("redirectFixWhenFirstIsRedirectUrl")) {
                        webViewHistoryManager.removeLast();
                        webViewHistoryManager.addHistoryUrl(url, "redirectFixWhenFirstIsRedirectUrl");
                    }
                }

                EventBus.getDefault().post(new UpdateBackNavigationItemVisibility("shouldOverrideUrlLoadingMulti"));

                // Off-endpoint POSTs load normally. Endpoint POSTs also load normally but are
                // logged, because reloading them through loadUrl would turn them into GETs and
                // drop the form body.
                if (method.equals("POST") && !url.contains(EndpointsDataManager.getInstance().getEndpointUrl())) {
                    Log.e(getLogTag(), "shouldOverrideUrlLoadingMulti #3A ... method : " + method + " | url : " + url + " - Nerozpoznana zadna akce, jedna se o stranku. Nechavame webView pokracovat v nacitani");
                    return false;

                } else if (method.equals("POST") && url.contains(EndpointsDataManager.getInstance().getEndpointUrl())) {
                    String highPriorityError = "[HIGH PRIORITY ERROR] shouldOverrideUrlLoadingMulti #3B ... method : " + method + " | url : " + url + " - WebView zachytilo request na mojeEUC stranky s url " + url + " a metodou POST!!! Nicmene zde dochazi ke ztrate post data... pokud tento error vyskoci, je nutne upravit celkove webView pro moznost loadUrl bez ztraty postData a pridanim hlavicek pro mojeEUC app v kombinaci s touto mobilni app.";
                    Log.e(getLogTag(), highPriorityError);
                    return false;

                } else if (url.contains(EndpointsDataManager.getInstance().getEndpointUrl())) {
                    Log.d(getLogTag(), "shouldOverrideUrlLoadingMulti #3C ... method : " + method + " | url : " + url + " - WebView zachytilo request na mojeEUC stranku a pro zajisteni ze bude obsahovat hlavicky volanim metodou GET volame znovu loadUrl kde se bude volat GETem + hlavicky.");
                    webViewHistoryManager.removeLast(url);
                    loadUrl(url, "#shouldOverrideUrlLoadingMultiWithoutEUCHeaders");
                    return true;

                } else {
                    Log.d(getLogTag(), "shouldOverrideUrlLoadingMulti #3D ... method : " + method + " | url : " + url + " - WebView zachytilo request ale nejedna se o stranku mojeEUC, takze nechame volne nacist.");
                    return false;

                }
            }
            return true;
        }



        // Reads the stream line by line and ends every line, including the last, with '\n'.
        // readLine removes "\r\n" as well as "\n", so "a\r\nb" becomes "a\nb\n". An IOException
        // keeps what was read so far.
        public String convertToString(InputStream inputStream) {
            StringBuffer string = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    string.append(line + '\n');
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return string.toString();
        }


        // Unsigned-state URLs never need a refresh. For other URLs a refresh is needed unless the
        // URL contains "rf=1" or "/sso/", and a null URL that is not an unsigned-state URL counts
        // as needing one.
        private void updateRequiredRefresh(String url) {
            if (UserStateDataManager.getInstance().isUrlForUnsignedState(url)) {
                requiredRefresh = false;
                Log.d(getLogTag(),"[REQUIRED REFRESH] updateRequiredRefresh to false when url is for unsigned state ... url : " + url);
            } else {
                requiredRefresh = url == null || !(url.contains("rf=1") || url.contains("/sso/"));
                Log.d(getLogTag(),"[REQUIRED REFRESH] updateRequiredRefresh to " + requiredRefresh + " ... url : " + url);
            }
        }
    };



    /* WebChromeClient - implement for specific actions with web content
      ========================================================================================================================================================================================================================================================
   */
    private boolean permissionDialogOpened = false;

    WebChromeClient webViewChromeClient = new WebChromeClient() {

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request) {
            super.onPermissionRequestCanceled(request);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            Uri origin = request.getOrigin();
            Uri endpoint = Uri.parse(EndpointsDataManager.getInstance().getEndpointUrl());
            if (origin != null
                    && origin.getScheme() != null && origin.getScheme().equalsIgnoreCase(endpoint.getScheme())
                    && origin.getHost() != null && origin.getHost().equalsIgnoreCase(endpoint.getHost())
                    && origin.getPort() == endpoint.getPort()) {
                request.grant(request.getResources());
            } else {
                Log.d(logTag, "onPermissionRequest denied for origin : " + origin);
                request.deny();
            }
        }


        // Explains that some permissions are permanently denied and offers a button that opens
        // this app's system settings page. The dialog cannot be dismissed by tapping outside it.
        public void showPermissionsDialog() {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Vyžadovaná oprávnění")
                    .setMessage("Některé z oprávnění pro tuto funkci jsou trvale zakázána. Prosíme o povolení opravánění pro fotoaparát a záznam zvuku v nastavení aplikace.")
                    .setPositiveButton("Nastavení", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);


                        }
                    })
                    .setNegativeButton("Zavřít", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }

                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }



        // The chooser is launched only when camera and audio are both granted. Otherwise
        // permissions are requested and false is returned, so this file input gets no answer, and
        // choosing again after granting reaches the chooser branch.
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            Log.d(logTag, "[TTT] provolano");

            if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED) && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_DENIED)) {
                // An earlier callback that was never answered gets null first, because the WebView
                // expects every chooser callback to be answered once.
                if (webViewFileChooserCallBackFilePath != null) {
                    webViewFileChooserCallBackFilePath.onReceiveValue(null);
                }
                webViewFileChooserCallBackFilePath = filePathCallback;
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera intent is offered only when some app can take a picture. If creating
                // the photo file throws, the chooser offers documents only.
                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    // Create the File where the photo should go
                    cameraPhoto = null;
                    try {
                        cameraPhoto = createImageFile();
                        Log.d(logTag, "[CAMERA FILE DEBUG] Camera photo path : " + Uri.fromFile(cameraPhoto).toString());

                        // The photo URI comes from the FileProvider with a fixed authority, and
                        // the camera app is given write access to it.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(Objects.requireNonNull(App.getInstance().getApplicationContext()), "cz.brirotix.mobile.provider", cameraPhoto));
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } catch (IOException ex) {
                        Log.e(logTag, "[CAMERA FILE DEBUG]Unable to create Image File " + ex.toString());
                        takePictureIntent = null;
                    }
                }

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("*/*");

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Výběr foto");
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);

                if (takePictureIntent != null) {
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});
                }
                imageChooserActivityResultLauncehr.launch(chooserIntent);
                return true;
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, PERMISSIONS_FOR_CAMERA_AND_GALLERY);

                // False tells the WebView this call will not answer the callback, so the callback
                // is not stored.
                return false;
            }
        }



        // Handles new-window requests without opening a window: false means no WebView is passed
        // back through resultMsg. The target is the focused link's href, which
        // requestFocusNodeHref puts into the message's data under "url". It is null when no link
        // is focused, as with a script's window.open.
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // get url of the focused link
            final Message message = view.getHandler().obtainMessage();
            view.requestFocusNodeHref(message);

            final String TARGET_URL_STRING = message.getData().getString("url");

            // Print log for debugging
            Log.d(logTag, "WebView.HitTestResult TYPE ::: " + view.getHitTestResult().getType());
            Log.d(logTag, "FLOATING WINDOW REQUIRED");

            // An external-link section loads the target in itself. Other sections post an event
            // that shows it in a floating web view, as a new external-link item labelled as the
            // browser.
            if (menuItem.type == ItemType.EXTLINK) {
                Log.d(logTag, "TODO RETESTOVAT JESLI JE TOTO OK");
                loadUrl(TARGET_URL_STRING,"#onCreateWindowInWebViewFragment");
                return false;
            } else {
                Log.d(logTag, "ASDF");

                MenuItem externalLinkMenuItem = new MenuItem("Prohlížeč", TARGET_URL_STRING, ItemType.EXTLINK);
                EventBus.getDefault().post(new OnShowFloatingWebView(externalLinkMenuItem));
                return false;
            }
        }
    };


    /**
     * Creates an empty .jpg for the camera in the app's external Pictures folder. The name is
     * "mojeEUC_" plus a yyyyMMdd_HHmmss timestamp, and createTempFile adds a unique number so two
     * photos in the same second do not collide. Any failure is logged and returns null instead of
     * throwing.
     */
    public File createImageFile() throws IOException {
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "mojeEUC_"+timeStamp;
        try {
            File storageDir = App.getInstance().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File image = File.createTempFile(imageFileName, ".jpg", storageDir);
            Log.d(logTag, "[CAMERA] OK make image file : " + image.getAbsolutePath());
            return image;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "[CAMERA] ERROR make image file : " + e.toString());
            return null;
        }
    }




    /* CustomDownloadListener
       ========================================================================================================================================================================================================================================================
    */
    class CustomDownloadListener implements DownloadListener {

        private Context context;
        private DownloadManager downloadManager;
        private String requestMimeType;
        private DownloadManager.Request request;
        private String downloadFileName;
        private long downloadId;


        public CustomDownloadListener(Context context) {
            this.context = context;
            this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }



        /**
         * Enqueues one download with DownloadManager. When the server gave no file name, the name
         * is "preview" plus an extension chosen from the MIME type, for example "preview.pdf", or
         * just "preview" for an unlisted type. The file goes to the app's external Downloads
         * folder, with the notification hidden.
         */
        public void downloadFile(String fileNameByContentDisposition, String mimeType, String url) {
            String fileName = fileNameByContentDisposition;
            requestMimeType = mimeType;

            if (fileName == null || fileName.equals("")) {
                String fileFormat = "";
                switch (mimeType) {
                    case "application/pdf":
                        fileFormat = ".pdf";
                        break;
                    case "application/msword":
                        fileFormat = ".doc";
                        break;
                    case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                        fileFormat = ".docx";
                        break;

                    case "image/jpeg":
                        fileFormat = ".jpeg";
                        break;
                    case "image/jpg":
                        fileFormat = ".jpg";
                        break;
                    case "image/png":
                        fileFormat = ".png";
                        break;
                }
                fileName = "preview".concat(fileFormat);
            }

            try {
                Log.d(logTag, "[DownloadListener] processing download file " + fileName + " mimeType " + mimeType + " from url " + url);

                String cookies = "";
                // Only the session cookies are passed on, in the form DownloadManager needs. From
                // "a=1; PHPSESSID=x; nette-samesite=1" the result is "PHPSESSID=x;
                // nette-samesite=1". When no cookie is stored for the endpoint, getCookie returns
                // null, the catch below handles the exception, and nothing is enqueued.
                String[] cookiesNodes = CookieManager.getInstance().getCookie(EndpointsDataManager.getInstance().getEndpointUrl()).split("; ");
                for (String node : cookiesNodes) {
                    if (node.contains("nette-samesite") || node.contains("PHPSESSID")) {
                        cookies = cookies + (cookies.equals("") ? "" : "; ") + node;
                    }
                }

                request = new DownloadManager.Request(Uri.parse(url));
                request.setTitle(fileName);
                request.setMimeType(mimeType);
                request.addRequestHeader("User-Agent", AppData.getInstance().getUserAgent());
                // The app's identifiers and the endpoint's session cookies go to the endpoint only
                if (url.startsWith(EndpointsDataManager.getInstance().getEndpointUrl() + "/")) {
                    request.addRequestHeader("deviceUID", AppData.getInstance().getDeviceUID());
                    request.addRequestHeader("sid", UserStateDataManager.getInstance().getUserStateData().sid);
                    request.addRequestHeader("Cookie", cookies);
                }

                request.setDestinationInExternalFilesDir(App.getInstance().getApplicationContext(), Environment.DIRECTORY_DOWNLOADS, fileName);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

                this.downloadFileName = fileName;
                // The id that enqueue returns is what the completion receiver compares against to
                // find this download.
                this.downloadId = downloadManager.enqueue(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        /**
         * Below Android Q, storage permissions are requested first, and this start does nothing
         * more, so the user has to tap the download again. Otherwise a completion receiver is
         * registered, and the MIME type decides between a DownloadManager download, a calendar
         * import or a logged refusal.
         */
        @Override
        public void onDownloadStart(final String url, String userAgent, String contentDisposition, final String mimetype, long contentLength) {
            // Check permissions
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) &&
                    (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)) {
                // Permissions to access storage not granted, ask user for allowance
                Log.d(logTag, "[DownloadListener] PERMISSIONS NEEDED !!! ");
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_FOR_DOWNLOADING);
            } else {
                // Permissions granted, proceed with downloading
                BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // -1 stands for a broadcast without an id, and the check below skips it.
                        long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                        switch (intent.getAction()) {
                            case DownloadManager.ACTION_DOWNLOAD_COMPLETE:

                                // Completions of other downloads, including ones started by other
                                // apps, reach this receiver too. Only the one with the stored id
                                // opens a file.
                                if (downloadId == referenceId && referenceId != -1 && downloadManager != null) {

                                    // Make open file intent
                                    if (downloadId == referenceId) {
                                        // The path is rebuilt from the same folder and name that
                                        // downloadFile gave DownloadManager.
                                        File file = new File(App.getInstance().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), downloadFileName);

                                        if (file.getPath() != null) {
                                            Log.d(logTag, "[DownloadListener] start opening file " + file.getPath() + " exists " + file.exists() + " with mimeType " + requestMimeType);
                                            Uri fileUri = FileProvider.getUriForFile(getContext(), App.getInstance().getApplicationContext().getPackageName() + ".provider", file);
                                            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                            viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            viewIntent.setClipData(ClipData.newRawUri("", fileUri));
                                            viewIntent.setDataAndType(fileUri, requestMimeType);
                                            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                            try {
                                                startActivity(viewIntent);
                                            }
                                            catch (ActivityNotFoundException e) {
                                                Toast.makeText(getContext(), "Není zádná aplikace pro náhled tohoto souboru.", Toast.LENGTH_LONG).show();
                                                Log.d("AMA", "Mimetype test : " + mimetype);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Log.e(logTag, "HIGHT PRIORITY BUG, nastala chyba moznosti zobrazeni nahledu stazeneho contentu. : " + e.toString());

                                            }
                                            // Clears the download state and removes this receiver,
                                            // so the next download registers its own. Each
                                            // receiver is removed only after its matching download
                                            // completes.
                                            requestMimeType = null;
                                            request = null;
                                            downloadFileName = null;
                                            downloadId = -1;
                                            CustomDownloadListener.this.context.unregisterReceiver(this);
                                        }
                                    }

                                }
                                break;
                        }
                    }
                };
                // The completion broadcast comes from the system's download service, not from this
                // app, so the receiver is registered as exported.
                ContextCompat.registerReceiver(context, downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);

                // Get file name from content disposition
                Matcher m = Pattern.compile("(?<=filename=\").*?(?=\")").matcher(contentDisposition);
                String filename = m.find() ? m.group() : null;
                Log.d(logTag, "[DownloadListener] download required for url : " + url + " with mime type : " + mimetype + " ... contentDisposition : " + contentDisposition);

                // NB. processing typical mime types.
                switch (mimetype) {
                    case "application/pdf":
                        downloadFile(filename, mimetype, url);
                        break;

                    case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                        Log.d("[DownloadListener]", "processing download mimeType " + mimetype);
                        downloadFile(filename, mimetype, url);
                        break;

                    case "image/jpeg":
                        Log.d("[DownloadListener]", "processing download mimeType " + mimetype);
                        downloadFile(filename, mimetype, url);
                        break;

                    case "image/jpg":
                        Log.d("[DownloadListener]", "processing download mimeType " + mimetype);
                        downloadFile(filename, mimetype, url);
                        break;

                    case "image/png":
                        Log.d("[DownloadListener]", "processing download mimeType " + mimetype);
                        downloadFile(filename, mimetype, url);
                        break;

                    case "text/calendar" :

                        // AsyncTask.execute has to be called on the UI thread, so the task is
                        // started from a runnable posted there.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    new ParseICSAsyncTask().execute(url);

                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(App.getInstance().getApplicationContext(), "Application can't handle this request. Please install a webbrowser", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                            }
                        });

                        break;

                    // The type is guessed from the URL or the Content-Disposition. The checks run
                    // in order, and ".docx" is tested before ".doc" because "a.docx" also contains
                    // ".doc". A URL containing both ".pdf" and ".png" is treated as a PDF, and
                    // ".jfif" is saved as image/jpeg.
                    case "application/octet-stream":
                        // real type is guessed from the url or the content disposition
                        Log.d("[DownloadListener]","Proccessing download mimeType application/octet-stream for show ... url : " + Uri.parse(url));

                        if (url.contains(".pdf") || contentDisposition.contains(".pdf")) {
                            downloadFile(filename,"application/pdf", url);
                            break;

                        } else if (url.contains(".png") || contentDisposition.contains(".png")) {
                            downloadFile(filename,"image/png", url);
                            break;

                        } else  if (url.contains(".jpeg") || contentDisposition.contains(".jpeg")) {
                            downloadFile(filename,"image/jpeg", url);
                            break;
                        } else  if (url.contains(".jpg") || contentDisposition.contains(".jpg")) {
                            downloadFile(filename,"image/jpg", url);
                            break;
                        } else  if (url.contains(".jfif") || contentDisposition.contains(".jfif")) {
                            downloadFile(filename,"image/jpeg", url);
                            break;
                        } else  if (url.contains(".docx") || contentDisposition.contains(".docx")) {
                            downloadFile(filename,"application/vnd.openxmlformats-officedocument.wordprocessingml.document", url);
                            break;
                        } else  if (url.contains(".doc") || contentDisposition.contains(".doc")) {
                            downloadFile(filename,"application/msword", url);
                            break;
                        }

                        // Reached only when no extension matched in the chain above.
                        Log.e("[DownloadListener]","#2 Unsupported mime type for download!!! mimeType : " + mimetype);
                        break;

                    default: {
                        Log.e("[DownloadListener]"," #1 Unsupported mime type for download!!! mimeType : " + mimetype);
                    }
                }
            }
        }
    }



    /* ICAL parser AsyncTask
       ========================================================================================================================================================================================================================================================
    */
    class ParseICSAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String calEventStr = null;
            HttpsURLConnection urlConnection = null;
            try {
                URL url = new URL(strings[0]);// Convert string to URL

                // The cast only holds for https URLs. An http URL throws ClassCastException, the
                // catch below handles it, and the task returns null, so nothing is shown.
                urlConnection = (HttpsURLConnection)url.openConnection(); // Open HttpsURLConnection
                urlConnection.setReadTimeout(20000); // setup parameters for connection
                urlConnection.setConnectTimeout(20000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setInstanceFollowRedirects(true);

                // Gather session cookies
                String cookies = "";
                // Unlike downloadFile, the cookies are looked up for the calendar URL itself and
                // not for the endpoint. The same two session cookies are kept.
                String[] cookiesNodes = CookieManager.getInstance().getCookie(strings[0]).split("; ");
                for (String node : cookiesNodes) {
                    if (node.contains("nette-samesite") || node.contains("PHPSESSID")) {
                        cookies = cookies + (cookies.equals("") ? "" : "; ") + node;
                    }
                }
                Log.d("GetAndParseICS", "Debug print cookies:" + cookies);
                // Set headers needed for authorization
                urlConnection.setRequestProperty("User-Agent", AppData.getInstance().getUserAgent());
                urlConnection.setRequestProperty("Cookie", cookies);

                // Read iCalendar file
                InputStream in = urlConnection.getInputStream(); // Get input stream
                BufferedInputStream bis = new BufferedInputStream(in); // Use buffer reader for longer files (calendars can be long)
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Reads in 5000-byte chunks until read returns -1. Each write uses readsize so
                // that a short last chunk adds no stale bytes.
                byte[] data = new byte[5000];
                int readsize; // Read buffered output stream
                while((readsize = bis.read(data, 0, data.length)) != -1) {
                    bos.write(data, 0, readsize);
                }

                // The bytes are decoded with the platform charset, UTF-8 on Android.
                calEventStr = new String(bos.toByteArray());
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect(); // Close connection, also when reading failed
                }
            }
            // Null means the fetch failed anywhere above, and onPostExecute then does nothing.
            return calEventStr;
        }

        @Override
        protected void onPostExecute(String calEventStr) {

            // onPostExecute already runs on the UI thread, so the posted runnable runs there too.
            // Parser errors are printed, and no intent is started.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (calEventStr != null) {
                        Log.d("GetAndParseICS", "Calendar event : " + calEventStr);
                        try {   // Show calendar add event intent for user
                            ICALParser icalParser = new ICALParser(new StringReader(calEventStr));
                            Intent openCal = icalParser.buildIntent();
                            startActivity(openCal);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ParserException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }



    /* Permission request launcher, its result is not used
       ========================================================================================================================================================================================================================================================
    */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            });



    /* HOT-FIX FOR QR CODE PERMISSIONS
       ========================================================================================================================================================================================================================================================
    */
    private void qrCodePermissionsHotFix(String url) {
        try {
            // Other URLs leave the flag as it is, so a dialog still open from an earlier page
            // keeps blocking new ones until it is answered.
            if (url.contains("/erecepty/") && !permissionDialogOpened) {
                permissionDialogOpened = true;
                // Only a denied camera permission shows the dialog; when it is granted, the flag
                // is cleared at once so the next e-prescription page checks again.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    Log.d(logTag, "QR SCANNER PERMISSION DIALOG HOT FIX");

                    new AlertDialog.Builder(getActivity())
                            .setTitle("Oprávnění pro QR čtečku")
                            .setMessage("Pro rezervaci eReceptů je možné využít QR čtečku, která Vám umožní pohodlné přidání eReceptu přes QR kód. Pro zpřístupnění této funkce je nutné povolit oprávnění pro přístup k Vaší kameře.")
                            .setPositiveButton("Povolit", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The flag is cleared before the system permission prompt
                                    // opens, so the next e-prescription page checks the camera
                                    // permission again.
                                    permissionDialogOpened = false;
                                    // Display dialog for accessing camera
                                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, PERMISSIONS_FOR_CAMERA_AND_GALLERY);
                                }
                            })
                            .setNegativeButton("Zavřít", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    permissionDialogOpened = false;
                                }

                            })
                            .setCancelable(false)
                            .create()
                            .show();
                } else {
                    permissionDialogOpened = false;
                }
            }



        } catch (Exception e) { e.printStackTrace(); }




    }

}
