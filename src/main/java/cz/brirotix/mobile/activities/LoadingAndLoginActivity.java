/*
 * Acts as the launch and login screen: it waits for an active session, checks three deeplink
 * sources in a fixed order, and then shows a login, SSO or unsigned page in an embedded web view
 * or hands over to MainAndMenuActivity. startApp is the single decision point. Lifecycle
 * callbacks, EventBus events and the deeplink checks all call back into it, and the
 * startAppRUNNING flag stops a second run from starting while one is in progress. Three CHECKED
 * flags record which sources (Branch, the launching intent, notification extras) are settled, and
 * onNewIntent clears them so a new intent is examined afresh. Found links are registered with
 * SSODeepLinkManager or SectionDeepLinkManager rather than opened directly, and startApp consumes
 * the registered SSO link.
 */
package cz.brirotix.mobile.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cz.brirotix.mobile.R;
import cz.brirotix.mobile.apiServiceClasses.EUCApi;
import cz.brirotix.mobile.endpoindSelector.dataManagers.EndpointsDataManager;
import cz.brirotix.mobile.endpoindSelector.events.OnEndpointChangedUpdateEvent;
import cz.brirotix.mobile.endpoindSelector.fragments.FloatingEndpointSelector;
import cz.brirotix.mobile.fragments.floatingWindowFragments.FloatingWebView;
import cz.brirotix.mobile.fragments.webViewFragments.WebViewFragment;
import cz.brirotix.mobile.managers.AppData;
import cz.brirotix.mobile.managers.PermissionsManager;
import cz.brirotix.mobile.managers.deeplinkManagers.SSODeepLinkManager;
import cz.brirotix.mobile.managers.deeplinkManagers.SectionDeepLinkManager;
import cz.brirotix.mobile.managers.deviceEventsManager.DeviceEventsManager;
import cz.brirotix.mobile.managers.deviceEventsManager.model.DeviceEvent;
import cz.brirotix.mobile.managers.deviceEventsManager.model.EventData;
import cz.brirotix.mobile.managers.deviceEventsManager.model.EventType;
import cz.brirotix.mobile.managers.events.OnInteractionRequiredEvent;
import cz.brirotix.mobile.menu.VOs.UserStateData;
import cz.brirotix.mobile.menu.VOs.menuItem.ItemType;
import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;
import cz.brirotix.mobile.menu.dataHolders.MenuConfigDataManager;
import cz.brirotix.mobile.menu.dataHolders.UserStateDataManager;
import cz.brirotix.mobile.menu.dataHolders.events.OnMenuConfigDataUpdateEvent;
import cz.brirotix.mobile.menu.dataHolders.events.OnShowFloatingWebView;
import cz.brirotix.mobile.menu.dataHolders.events.OnUserStateDataGroupsChangedEvent;
import cz.brirotix.mobile.utils.CustomAlertDialogBuilder;
import cz.brirotix.mobile.utils.Log;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements PermissionsManagerDelegate so that PermissionsManager.checkPermissionsIfRequired,
 * started in onCreate, can report its outcome through the four callbacks at the end of the class.
 */
public class LoadingAndLoginActivity extends AppCompatActivity implements PermissionsManager.PermissionsManagerDelegate {

    // onForeground is handy variable to track, if this activity is shown or is in the background etc...
    public boolean onForeground = false;

    /**
     * Intent extra keys read by checkForNotificationActionUrl: ON_NOTIFICATION_INTERACTION is a
     * boolean flag, the notification ID is stored as a string and parsed to an int, and the action
     * URL is a plain string.
     */
    public static final String ON_NOTIFICATION_INTERACTION = "ON_NOTIFICATION_INTERACTION";
    public static final String NOTIFICATION_EXTRAS_NOTIFICATIONID = "NOTIFICATION_EXTRAS_NOTIFICATIONID";
    public static final String NOTIFICATION_EXTRAS_DEBUG = "NOTIFICATION_EXTRAS_DEBUG";
    public static final String NOTIFICATION_EXTRAS_ACTIONURL = "NOTIFICATION_EXTRAS_ACTIONURL";

    TextView appVersion;

    /**
     * Hidden at the start of every startApp run and shown again by each path that ends with a page
     * on screen, so the user never sees a half-decided state.
     */
    FrameLayout webViewFragmentContainer;
    /**
     * Stays null until loadUrl first creates it; startApp treats null as "nothing shown yet" when
     * it decides between opening the login page and reusing the current page.
     */
    WebViewFragment webViewFragment;

    /**
     * Re-entrancy guard for startApp. Each deeplink check clears it before running, because the
     * check ends by calling startApp again, and that nested call would otherwise be cancelled.
     */
    private Boolean startAppRUNNING = false;
    /**
     * Together with branchCHECKED and directIntentCHECKED, this records which deeplink source has
     * been settled; startApp only moves on to its final decision once all three are true.
     */
    private Boolean notificationsCHECKED = false;
    private Boolean branchCHECKED = false;
    private Boolean directIntentCHECKED = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 30 and above, the window is told to fit its content to the system bars
        // explicitly, which lets the resize input mode below shrink the layout when the keyboard
        // opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(true);
        }

        getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Set before any other work so that code running during creation already sees the activity
        // as in the foreground.
        this.onForeground = true;

        // Registration happens here and again in onResume; the try/catch absorbs the exception
        // EventBus throws when this subscriber is already registered.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e){
            e.printStackTrace();
        }

        Log.i(this.getClass().getSimpleName(), "[AMA TEST] [LIFECYCLE] onCreate");

        // Window features must be requested before setContentView adds content, so this call has
        // to stay above the layout inflation.
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        // vynucení zobrazení view v portrait orientaci
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        setContentView(R.layout.loading_and_login_activity);

        this.appVersion = this.findViewById(R.id.appVersionTextView);
        // Shows the version name followed by the version code in brackets, for example "Version
        // 2.4.1 (57)".
        this.appVersion.setText("Version " + AppData.getInstance().getAppVersion() + " (" + AppData.getInstance().getAppVersionCode() + ")");

        // Looked up before the permission check and the first startApp, because both change this
        // container's visibility.
        this.webViewFragmentContainer = this.findViewById(R.id.fragmentContainer);

        // inicializace Branch s diagnostickými logy
        initializeBranchWithDiagnostics();

        // The dialog and system prompt it may trigger do not block the start flow; startApp still
        // runs from onResume.
        checkPermissionsIfNeeded();

        // Runs after the layout is set, because the endpoint selector it may show is a dialog
        // fragment that needs the activity's fragment manager.
        setupEndpoint();
    }
   
    /**
     * Starts a Branch session from the launching intent's data only to log the result; the
     * referral parameters are read later by checkForBranchDynamiclinksDeeplink through
     * getLatestReferringParams.
     */
    private void initializeBranchWithDiagnostics() {
        try {
            Log.d(this.getClass().getSimpleName(),
                    "[AMA TEST] [APP START BRANCH] Initializing Branch with diagnostics...");

            // Any exception from building or starting the session is logged and swallowed, so a
            // Branch failure cannot stop onCreate.
            Branch.sessionBuilder(this)
                    .withCallback(new Branch.BranchReferralInitListener() {
                        @Override
                        public void onInitFinished(JSONObject referringParams, BranchError error) {
                            // Zde se init jen loguje pro diagnostiku, parametry se zpracují později
                            String tag = LoadingAndLoginActivity.this.getClass().getSimpleName();
                            if (error != null) {
                                Log.e(tag, "[APP START BRANCH] Initialization error: " + error.getMessage());
                                Log.e(tag, "[APP START BRANCH] Error code: " + error.getErrorCode());
                            } else {
                                Log.d(tag, "[APP START BRANCH] \u2705 Successfully initialized");
                                Log.d(tag, "[APP START BRANCH] Initial referring params: " +
                                        (referringParams != null ? referringParams.toString() : "null"));
                            }
                        }
                    })
                    .withData(getIntent().getData()) // předáme intent data
                    .init();

        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(),
                    "[AMA TEST] [APP START BRANCH] Exception during initialization: " + e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set again here because onPause clears it each time the activity leaves the foreground.
        this.onForeground = true;

        try {
            Log.i(this.getClass().getSimpleName(),
                    "[AMA TEST] [LIFECYCLE] onResume ... current url : " + ((this.webViewFragment == null || this.webViewFragment.webView == null) ? "null" : this.webViewFragment.webView.getUrl()));
        } catch (Exception e){
            e.printStackTrace();
        }

        // Restores the EventBus subscription that onPause removes, so user-state and interaction
        // events reach startApp again while the activity is visible.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            // The main entry into the start flow. On a cold start with no links, it typically runs
            // through the three deeplink checks, ending in "notification:noActionUrl", before the
            // final decision.
            this.startApp("onResume");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
       
        // Replaces the stored intent so the later direct-intent, Branch and notification checks
        // read the new intent's data and extras rather than the original launch intent.
        setIntent(intent);
      
        // Clearing all three flags forces the next startApp (from the onResume that follows a new
        // intent) to examine every deeplink source again.
        this.branchCHECKED = false;
        this.directIntentCHECKED = false;
        this.notificationsCHECKED = false;
      
        // Reset Branch session info
        this.branchRetryCount = 0;
       
        Log.d(this.getClass().getSimpleName(),
                "[AMA TEST] [NEW INTENT] Reset deeplink checks");
       
        Log.d(this.getClass().getSimpleName(),
                "[AMA TEST] [NEW INTENT] Intent data: " +
                        (intent.getData() != null ? intent.getData().toString() : "null"));
    }

    @Override
    protected void onPause() {
        Log.i(this.getClass().getSimpleName(), "[AMA TEST] [LIFECYCLE] onPause");
        try {
            // Unsubscribing here means events posted while the activity is paused are not
            // delivered to startApp; onResume subscribes again.
            EventBus.getDefault().unregister(this);
        } catch (Exception e){
            e.printStackTrace();
        }

        // Clears the guard so that a run interrupted by pausing cannot leave startApp permanently
        // blocked when the activity resumes.
        this.startAppRUNNING = false;

        this.onForeground = false;

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i(this.getClass().getSimpleName(), "[AMA TEST] [LIFECYCLE] onDestroy");
        try {
            // Wrapped because unregistering a subscriber that onPause has already removed can
            // throw.
            EventBus.getDefault().unregister(this);
        } catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void onMenuConfigDataUpdateEvent() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(this.getClass().getSimpleName(), "[AMA TEST] [LIFECYCLE] onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // Only the dialog's own request code is handled; results for other codes just fall through
        // to making the container visible.
        if (requestCode == PERMISION_REQUEST_CODE) {
            // Kontrolujeme, zda user odmítl nějaké oprávnění
            boolean permissionDenied = false;
            // A single non-granted entry is enough to count the request as denied. An empty
            // results array leaves permissionDenied false.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionDenied = true;
                    break;
                }
            }
            
            // Both outcomes mark the permissions as handled through PermissionsManager, so the
            // user is not prompted again; only the log line differs.
            if (permissionDenied) {
                // User odmítl oprávnění -> nebude se ptát dokola
                PermissionsManager.markPermissionsGranted(this); // Označíme jako "zpracováno"
                Log.d(this.getClass().getSimpleName(), "[PERMISSIONS] Some permissions denied - user made decision, won't ask again");
            } else {
                // Oprávnění udělena
                PermissionsManager.markPermissionsGranted(this);
                Log.d(this.getClass().getSimpleName(), "[PERMISSIONS] All permissions granted by user");
            }
        }
        
        // Shown for every request code, so the page behind the system permission prompt becomes
        // visible once the prompt closes.
        this.webViewFragmentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The request code passed to ActivityCompat.requestPermissions from the dialog's positive
     * button; onRequestPermissionsResult matches on it.
     */
    private final static int PERMISION_REQUEST_CODE = 1240;

    @Override
    public void onBackPressed() {
        Log.i(this.getClass().getSimpleName(),
                "[AMA TEST] [LIFECYCLE] onBackPressed ignored at " + this.getClass().getSimpleName());
       
        // Nepoužíváme super.onBackPressed() - tím se ignoruje tlačítko Back
    }
    
    // Branch state management
    private int branchRetryCount = 0;
    /**
     * Caps how many times handleBranchInitCallback re-runs the Branch check after an init error.
     * With a limit of 3, the counter goes 0, 1, 2, 3, and the fourth error gives up.
     */
    private static final int MAX_BRANCH_RETRIES = 3;

    /**
     * Zpracuje deeplink - se separovanou logikou
     */
    private void processDeeplink(String url, String source) {
        // A null or empty URL is only logged; no startApp call follows, so the caller's flag is
        // the only thing that moves the flow on.
        if (url != null && !url.isEmpty()) {
            Log.e(this.getClass().getSimpleName(),
                    "[AMA TEST] [" + source + "] Processing deeplink: " + url);

            // URL for unsigned state
            if (UserStateDataManager.getInstance().isUrlForUnsignedState(url)) {
                Log.e(this.getClass().getSimpleName(),
                        "[AMA TEST] [" + source + "] [SSO-DEEPLINK] URL for unsigned state: " + url);
                // The unsigned-state locker is updated before the link is registered, so the
                // startApp call below already sees the new lock state when it decides whether to
                // leave for the signed-in screen.
                UserStateDataManager.getInstance().updateUnsignedStateLocker(this, url, "deeplink#" + source);
                // An SSO registration wins over everything else in startApp, which loads it into
                // the web view and clears it.
                SSODeepLinkManager.getInstance().registerDeepLink(url);
                startApp(source + ":ssoDeeplink");
                return;
            }

            // User not signed in but we have signed URL
            if (!UserStateDataManager.getInstance().isUserSignedIn()) {
                Log.e(this.getClass().getSimpleName(),
                        "[AMA TEST] [" + source + "] [SSO-DEEPLINK] Unsigned user with signed URL: " + url);
                // A signed URL for a user who is not signed in also takes the SSO route, so the
                // link is kept across the login that must happen first.
                UserStateDataManager.getInstance().updateUnsignedStateLocker(this, url, "deeplink#" + source);

                // For unsigned users, use SSO deeplink flow
                SSODeepLinkManager.getInstance().registerDeepLink(url);
                startApp(source + ":ssoDeeplink-unsigned");
                return;
            }

            // Normal section deeplink for signed in users
            Log.e(this.getClass().getSimpleName(),
                    "[AMA TEST] [" + source + "] [SECTION-DEEPLINK] Signed user with signed URL: " + url);
            // Section links are not opened here; they stay registered for the signed-in screen,
            // and in startApp they stop the user being kept on an unsigned-state page.
            SectionDeepLinkManager.getInstance().registerDeepLink(url);
            startApp(source + ":sectionDeeplink");

        } else {
            Log.e(this.getClass().getSimpleName(),
                    "[AMA TEST] [" + source + "] Empty deeplink");
        }
    }

    private void checkForBranchDynamiclinksDeeplink() {
        Log.e(this.getClass().getSimpleName(),
                "[AMA TEST] [BRANCH] Checking Branch for deferred deeplinks (attempt " + (branchRetryCount + 1) + "/" + MAX_BRANCH_RETRIES + ")");
       
        try {
            // A missing Branch instance still counts as a completed check, so the flow moves on to
            // the direct-intent source instead of stalling.
            Branch branchInstance = Branch.getInstance();
            if (branchInstance == null) {
                Log.e(this.getClass().getSimpleName(), "[AMA TEST] [BRANCH] Branch instance is null");
                branchCHECKED = true;
                startApp("branch:nullInstance");
                return;
            }
           
            // Kontrola intent dat obsahujících Branch referrer
            Intent currentIntent = getIntent();
            // Intent data carrying the Branch referrer marker means the link came through Branch,
            // so the session is re-initialized with that data and the outcome goes to
            // handleBranchInitCallback.
            if (currentIntent != null && currentIntent.getData() != null) {
                Uri intentData = currentIntent.getData();
                if (intentData.toString().contains("_branch_referrer")) {
                    Log.e(this.getClass().getSimpleName(), "[AMA TEST] [BRANCH] Detected Branch referrer in Intent, force re-initializing...");
                    Log.e(this.getClass().getSimpleName(), "[AMA TEST] [BRANCH] Intent data: " + intentData.toString());
                   
                    // Force re-initialize Branch s explicitními intent daty
                    Intent branchIntent = new Intent(currentIntent);
                    // The force-new-session extra is placed on a copy of the current intent, and
                    // the copy becomes the activity's intent before the session is built again.
                    branchIntent.putExtra("branch_force_new_session", true);
                    setIntent(branchIntent);
                   
                    Branch.sessionBuilder(this)
                            .withCallback(new Branch.BranchReferralInitListener() {
                                @Override
                                public void onInitFinished(JSONObject referringParams, BranchError error) {
                                    handleBranchInitCallback(referringParams, error);
                                }
                            })
                            .withData(intentData) // předáme intent data explicitně
                            .init();
                    // branchCHECKED stays false here; the init callback sets it once the session
                    // result arrives, or schedules a retry.
                    return;
                }
            }
           
            // Standardní kontrola bez re-init
            JSONObject latestParams = branchInstance.getLatestReferringParams();
            // Only parameters with "+clicked_branch_link" set to true are treated as a deferred
            // deeplink; any other non-empty set is logged and skipped.
            if (latestParams != null && latestParams.length() > 0) {
                Log.e(this.getClass().getSimpleName(), "[AMA TEST] [BRANCH] Branch params: " + latestParams.toString());
               
                // Explicit check for "+clicked_branch_link" first
                if (latestParams.optBoolean("+clicked_branch_link", false)) {
                    Log.e(this.getClass().getSimpleName(), "[AMA TEST] [BRANCH] \u2705 Branch indicates deferred deeplink exists");
                   
                    // Extrahuj final URL z Branch dat
                    handleBranchDataFound(latestParams);
                    return;
                }
            } else {
                Log.e(this.getClass().getSimpleName(), "[AMA TEST] [BRANCH] No Branch params found");
            }
           
            // Branch processed - continue to check other sources for final URL
            Log.e(this.getClass().getSimpleName(), "[AMA TEST] [BRANCH] Branch processed, continuing to check other sources for final URL");
            // Branch counts as settled with no link; resetting the retry counter lets a later
            // fresh check start from attempt 1 again.
            branchCHECKED = true;
            this.branchRetryCount = 0;
            startApp("branch:processed");
           
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "[AMA TEST] [BRANCH] Exception: " + e.getMessage());
            // Exceptions are treated the same as "no link", so a Branch failure never blocks the
            // later checks.
            branchCHECKED = true;
            this.branchRetryCount = 0;
            startApp("branch:exception");
        }
    }

    /**
     * Zpracuje Branch init callback s retry logikou
     */
    private void handleBranchInitCallback(JSONObject referringParams, BranchError error) {
        String tag = this.getClass().getSimpleName();
       
        if (error != null) {
            Log.e(tag, "[AMA TEST] [BRANCH] Init callback error: " + error.getMessage());
           
            // Retry logika při chybě
            if (branchRetryCount < MAX_BRANCH_RETRIES) {
                // Each error increments the counter and schedules
                // checkForBranchDynamiclinksDeeplink again after 1000 ms on a Handler bound to the
                // main looper. If the intent still carries the referrer marker, that call
                // re-initializes once more, and its callback lands back here.
                this.branchRetryCount++;
                Log.e(tag, "[AMA TEST] [BRANCH] Retrying Branch initialization (" + branchRetryCount + "/" + MAX_BRANCH_RETRIES + ")");
               
                // 1 sekunda delay před retry
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkForBranchDynamiclinksDeeplink();
                    }
                }, 1000);
                return;
            }
           
            // Retries are exhausted, so Branch is marked settled and the counter reset before
            // startApp continues with the next source.
            branchCHECKED = true;
            this.branchRetryCount = 0;
            startApp("branch:callbackError");
            return;
        }
       
        Log.e(tag, "[AMA TEST] [BRANCH] Init callback success with params: " + (referringParams != null ? referringParams.toString() : "null"));
       
        // A successful callback counts as a link only when it carries "+clicked_branch_link" set
        // to true; a null or empty parameter set ends the Branch check.
        if (referringParams != null && referringParams.length() > 0 &&
                referringParams.optBoolean("+clicked_branch_link", false)) {
            Log.e(tag, "[AMA TEST] [BRANCH] \u2705 Branch data found in callback");
            handleBranchDataFound(referringParams);
        } else {
            Log.e(tag, "[AMA TEST] [BRANCH] No valid Branch data found in callback");
            branchCHECKED = true;
            this.branchRetryCount = 0;
            // Branch processed - continue to check other sources for final URL
            startApp("branch:callbackNoData");
        }
    }

    /**
     * Zpracuje Branch data a extrahuje final URL
     */
    private void handleBranchDataFound(JSONObject branchParams) {
        // Extrahuj final URL z Branch dat
        String finalUrl = extractFinalUrlFromBranchParams(branchParams);
       
        // A URL found in the parameters closes both the Branch and the direct-intent checks,
        // because the intent data was the Branch link itself; only the notification check remains.
        if (finalUrl != null) {
            Log.e(this.getClass().getSimpleName(), "[AMA TEST] [BRANCH] \u2705 Found final URL from Branch: " + finalUrl);
            
            // Označí Branch deeplink jako zpracovaný
            markBranchDeeplinkAsProcessed(Branch.getInstance());
            
            branchCHECKED = true;
            // Without this, checkForDirectIntentDeeplink would later see the same intent data
            // again.
            directIntentCHECKED = true; // Considered processed
            // processDeeplink calls startApp, which now moves on to the notification check because
            // notificationsCHECKED is still false.
            processDeeplink(finalUrl, "branch");
        } else {
            Log.e(this.getClass().getSimpleName(), "[AMA TEST] [BRANCH] No final URL found in Branch params, falling back to Direct Intent");
            // Pokračuj s Direct Intent kontrolou
            branchCHECKED = true;
            // directIntentCHECKED is left as it was, so startApp next examines the intent data,
            // where links with the Branch referrer marker are skipped.
            startApp("branch:noFinalUrl");
        }
    }

    private void checkForDirectIntentDeeplink() {
        Log.e(this.getClass().getSimpleName(),
                "[AMA TEST] [DIRECT] Checking Intent for final redirected URL");

        try {
            Intent currentIntent = getIntent();
            // Only intent data counts here; extras are left to the notification check.
            if (currentIntent != null && currentIntent.getData() != null) {
                String intentUrl = currentIntent.getData().toString();
                
                // Branch referrer data zpracovává Branch SDK
                if (intentUrl.contains("_branch_referrer")) {
                    // Data with the Branch referrer marker belongs to the Branch check, which has
                    // already run by the time this check is reached, so it is not treated as a
                    // second link.
                    Log.e(this.getClass().getSimpleName(), "[AMA TEST] [DIRECT] Found Branch referrer data, ignoring (should be processed by Branch SDK)");
                    directIntentCHECKED = true;
                    startApp("direct:branchReferrerIgnored");
                    return;
                }
                
                Log.e(this.getClass().getSimpleName(), "[AMA TEST] [DIRECT] \u2705 Found final redirected URL: " + intentUrl);
                // The flag is set before processDeeplink, because processDeeplink calls startApp
                // and would otherwise land back in this check.
                directIntentCHECKED = true;
                processDeeplink(intentUrl, "direct-intent");
                return;
            }

            Log.e(this.getClass().getSimpleName(), "[AMA TEST] [DIRECT] No direct Intent deeplink found");
            // No intent data still counts as settled, and startApp then moves on to the
            // notification check.
            directIntentCHECKED = true;
            startApp("direct:noDeeplink");

        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "[AMA TEST] [DIRECT] Exception: " + e.getMessage());
            // An exception here is handled like "no link", so the flow still reaches the
            // notification check.
            directIntentCHECKED = true;
            startApp("direct:exception");
        }
    }

    private void checkForNotificationActionUrl() {
        Log.e(this.getClass().getSimpleName(),
                "[AMA TEST] [NOTIFICATION] Checking notification action URL");

        // The notification branch is taken only when the launching intent carries the interaction
        // flag set to true.
        if (getIntent().getBooleanExtra(LoadingAndLoginActivity.ON_NOTIFICATION_INTERACTION, false)) {
            // The ID is stored as a string extra, so it is parsed here before going into the event
            // data.
            int notificationID = Integer.parseInt(getIntent().getStringExtra(LoadingAndLoginActivity.NOTIFICATION_EXTRAS_NOTIFICATIONID));
            String actionUrl = getIntent().getStringExtra(LoadingAndLoginActivity.NOTIFICATION_EXTRAS_ACTIONURL);

            // log eventu do deviceEventsManageru
            DeviceEvent notificationEvent = new DeviceEvent(AppData.getInstance().getPnToken(), AppData.getInstance().getDeviceUID(), (int) (Calendar.getInstance().getTimeInMillis() / 1000L), EventType.NOTIFICATION_INTERACTION, new EventData(notificationID, actionUrl));
            // The interaction is queued in DeviceEventsManager and an upload is requested at once,
            // whether or not the notification has an action URL. The timestamp is in whole
            // seconds, for example 1000000000123 ms becomes 1000000000.
            DeviceEventsManager.getInstance().addDeviceEvent(notificationEvent);
            EUCApi.services().deviceEvents.uploadDeviceEvents();

            // A null or empty action URL falls through to the shared code below, which settles the
            // check with no link.
            if (actionUrl != null && !actionUrl.equals("")) {
                Log.e(this.getClass().getSimpleName(), "[AMA TEST] [NOTIFICATION] \u2705 Found action URL: " + actionUrl);
                notificationsCHECKED = true;
                processDeeplink(actionUrl, "notification");
                return;
            } else {
                Log.e(this.getClass().getSimpleName(), "[AMA TEST] [NOTIFICATION] Action URL is empty");
            }
        } else {
            Log.e(this.getClass().getSimpleName(), "[AMA TEST] [NOTIFICATION] No notification interaction flag");
        }

        // Reached when there is no interaction flag or no action URL; after this all three flags
        // are true, and startApp goes on to its final decision.
        notificationsCHECKED = true;
        startApp("notification:noActionUrl");
    }

    /**
     * Extrahuje final URL z Branch parametrů
     */
    private String extractFinalUrlFromBranchParams(JSONObject branchParams) {
        // Keys are tried in a fixed priority order and the first present one wins; for example, a
        // set holding both target_url and final_url yields target_url.
        try {
            // Parametry se zkoušejí v pořadí priority
            if (branchParams.has("$canonical_url")) {
                String url = branchParams.getString("$canonical_url");
                Log.e(this.getClass().getSimpleName(), "[AMA TEST] [BRANCH] Found canonical URL: " + url);
                return url;
            }
           
            if (branchParams.has("target_url")) {
                String url = branchParams.getString("target_url");
                Log.e(this.getClass().getSimpleName(), "[AMA TEST] [BRANCH] Found custom target_url: " + url);
                return url;
            }
           
            if (branchParams.has("final_url")) {
                String url = branchParams.getString("final_url");
                Log.e(this.getClass().getSimpleName(), "[AMA TEST] [BRANCH] Found custom final_url: " + url);
                return url;
            }
           
            // $android_deeplink_path se nebere - je to jen deep_link path, ne final URL
            Log.e(this.getClass().getSimpleName(), "[AMA TEST] [BRANCH] No final URL found in Branch params");
            Log.e(this.getClass().getSimpleName(), "[AMA TEST] [BRANCH] Available params: " + branchParams.toString());
            // Null tells handleBranchDataFound to treat the Branch data as having no link and to
            // continue with the direct-intent check.
            return null;
           
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "[AMA TEST] [BRANCH] Error extracting final URL: " + e.getMessage());
            return null;
        }
    }

    /**
     * Označí Branch deeplink jako zpracovaný
     */
    private void markBranchDeeplinkAsProcessed(Branch branchInstance) {
        // A new Branch session is started without explicit intent data, so the consumed link is
        // not returned as the latest referring parameters on the next check. The callback only
        // logs the result.
        try {
            // Explicitní reset Branch session
            Branch.sessionBuilder(this)
                    .withCallback(new Branch.BranchReferralInitListener() {
                        @Override
                        public void onInitFinished(JSONObject referringParams, BranchError error) {
                            if (error != null) {
                                Log.e(LoadingAndLoginActivity.this.getClass().getSimpleName(),
                                        "[AMA TEST] [BRANCH] Session reset warning: " + error.getMessage());
                            } else {
                                Log.e(LoadingAndLoginActivity.this.getClass().getSimpleName(),
                                        "[AMA TEST] [BRANCH] \u2705 Deferred deeplink marked as processed");
                            }
                        }
                    })
                    .init();
            
            Log.e(this.getClass().getSimpleName(), "[AMA TEST] [BRANCH] Marking deferred deeplink as processed");
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "[AMA TEST] [BRANCH] Error marking as processed: " + e.getMessage());
        }
    }

    // startApp is intended to be called by many places... and prevent some flows. Watch start method and stops inside - thats important
    public void startApp(String caller) {

        // Any call that arrives during a run is dropped. That is why each deeplink check clears
        // the flag before it hands control back.
        if (this.startAppRUNNING) {
            Log.e(this.getClass().getSimpleName(), "[AMA TEST] [APP START : "+caller+" | active : "+UserStateDataManager.getInstance().isSessionActive()+" | signedIn : "+UserStateDataManager.getInstance().isUserSignedIn()+"] [CANCEL] startApp already running");
            return;
        }
        Log.d(this.getClass().getSimpleName(), "[AMA TEST] [APP START : "+caller+" | active : "+UserStateDataManager.getInstance().isSessionActive()+" | signedIn : "+UserStateDataManager.getInstance().isUserSignedIn()+"] [START] startApp invoked by caller : " + caller+" | webViewFragment instantiated : " + ((this.webViewFragment == null) ? "false" : "true"));
        // Set before any branching. Every path below clears it again, except a successful handover
        // to the signed-in screen, where this activity finishes.
        this.startAppRUNNING = true;
        this.webViewFragmentContainer.setVisibility(View.GONE);

        // Toto je Bod ze ktereho se porovnava stav toho jestli lze menit stav aplikace ze "neprihlasen" na "prihlasen"
        if (!UserStateDataManager.getInstance().isSessionActive()) {
            // Without an active session, the guard is released and user state is requested; the
            // UserStateData subscriber calls startApp again, so a posted user state resumes the
            // flow from here.
            Log.e(this.getClass().getSimpleName(), "[AMA TEST] [APP START : "+caller+" | active : "+UserStateDataManager.getInstance().isSessionActive()+" | signedIn : "+UserStateDataManager.getInstance().isUserSignedIn()+"] [CANCEL] startApp session is not active... waiting for refresh session");
            this.startAppRUNNING = false;
            EUCApi.services().userStateData.getUserStateData(this.getClass().getSimpleName() + ":::startApp#1");
            return;
        }

        // The sources are checked strictly in order, Branch, then the direct intent, then
        // notifications. Each check calls back into startApp, which selects the next unsettled
        // source until all three flags are true.
        if(this.branchCHECKED && this.directIntentCHECKED && this.notificationsCHECKED){
            Log.d(this.getClass().getSimpleName(), "[AMA TEST] [APP START : "+caller+"] [ALL DEEPLINKS CHECKED] branchCHECKED : " + this.branchCHECKED + " | directIntentCHECKED : " + this.directIntentCHECKED + " | notificationsCHECKED : " + this.notificationsCHECKED);
        } else if(this.branchCHECKED == false){
            // PROTI ZOMBIE DEEPLINKŮM
            // ######## BRANCH.IO
            // Pokud je mozne zjistit data o branch deeplinku smerujme nasledujici logiku na vyreseni tohoto branch deeplinku
            Log.e(this.getClass().getSimpleName(), "[AMA TEST] [APP START : "+caller+"] Checking Branch deferred (to prevent zombie deeplinks)...");
            // Cleared before the check so its closing call to startApp is not rejected by the
            // guard at the top.
            this.startAppRUNNING = false;
            checkForBranchDynamiclinksDeeplink();
            return;
        } else if(this.directIntentCHECKED == false){
            // ######## DIRECT INTENT - zkus získat původní final URL z Intent dat
            Log.e(this.getClass().getSimpleName(), "[AMA TEST] [APP START : "+caller+"] Checking Direct Intent for final URL...");
            this.startAppRUNNING = false;
            checkForDirectIntentDeeplink();
            return;
        } else if (this.notificationsCHECKED == false) {
            Log.e(this.getClass().getSimpleName(), "[AMA TEST] [APP START : "+caller+"] Checking notifications...");
            this.startAppRUNNING = false;
            checkForNotificationActionUrl();
            return;
        }

        // Takze zde mame kompletni data o userstatu
        Log.d(this.getClass().getSimpleName(), "[AMA TEST] [APP START : "+caller+"] [COMPARE RUNNING STATE STARTED]");

        // Pokud je zaregistrovan SSO Deeplink tak vzdy ma prednost
        if(SSODeepLinkManager.getInstance().hasRegisteredDeepLink()){
            // getAndCleanDeeplinkHolder removes the registration, so the same SSO link is loaded
            // only once, even though startApp runs many times.
            SSODeepLinkManager.DeepLinkHolder deepLinkHolder = SSODeepLinkManager.getInstance().getAndCleanDeeplinkHolder();
            Log.d(this.getClass().getSimpleName(), "[AMA TEST] [APP START : "+caller+"] [SHOW SSO DEEPLINK] zobrazujeme SSO Deeplink : " + deepLinkHolder.targetUrl);
            this.startAppRUNNING = false;
            // Loaded through the menu item the holder resolved, which may reuse the existing web
            // view fragment instead of creating a new one.
            this.loadUrl(deepLinkHolder.menuItem, deepLinkHolder.targetUrl);
            this.webViewFragmentContainer.setVisibility(View.VISIBLE);
            return;
        } else {
            Log.d(this.getClass().getSimpleName(), "[AMA TEST] [APP START : "+caller+"] [NO SSO DEEPLINK] neni zaregistrovan SSO Deeplink");
        }

        // Pokud je uzivatel prihlasen a webViewFragment uz existuje
        if (UserStateDataManager.getInstance().isUserSignedIn() && this.webViewFragment != null) {
            // jestli nejsme na strance pro neprihlaseneho uzivatele tak je vse ok a muzeme jit standardni cestou
            if((UserStateDataManager.getInstance().isUrlForUnsignedState(this.webViewFragment.webView.getUrl()))
                    &&
                    (!SectionDeepLinkManager.getInstance().hasRegisteredDeepLink())){
                // A signed-in user who is still on an unsigned-state page, with no section link
                // waiting, stays on that page; startApp does not move to the signed-in screen.
                Log.d(this.getClass().getSimpleName(), "[AMA TEST] [APP START : "+caller+"] [CANCEL] uzivatel je sice prihlasen ale jsme na strance pro neprihlaseny stav a zatim neni pozadavek na zobrazeni jine stranky v prihlasenem stavu");
                this.startAppRUNNING = false;
                this.webViewFragmentContainer.setVisibility(View.VISIBLE);
                return;
            } else {
                Log.e(this.getClass().getSimpleName(), "[AMA TEST] [APP START : "+caller+"] [GOTO SIGNED IN ACTIVITY] aplikace prechazi do prihlaseneho stavu");
                // The signed-in handover is skipped while lockedForUnsignedState is set, which
                // processDeeplink can arrange for unsigned-state links; the page then stays
                // visible here.
                this.webViewFragmentContainer.setVisibility(View.GONE);
                if (!UserStateDataManager.getInstance().lockedForUnsignedState) {
                    Log.d(this.getClass().getSimpleName(), "[AMA TEST] [UNSIGNED LOCKER] locker CONTINUE #1");
                    this.goToSignedInState("startApp:userSignedIn:withoutDeepLink");
                } else {
                    this.webViewFragmentContainer.setVisibility(View.VISIBLE);
                }
                this.startAppRUNNING = false;
                return;
            }
        } else if (!UserStateDataManager.getInstance().isUserSignedIn() && this.webViewFragment == null) {
            // The first page for a user who is not signed in: a menu item is built from the
            // configured login URL and loaded under the current endpoint.
            Log.d(this.getClass().getSimpleName(), "[AMA TEST] [APP START : "+caller+"] [SHOW LOGIN] uzivatel neprihlasen a nezobrazeno webViewFragment... zobrazujeme login");
            // Zobrazi se stranka loginu
            MenuItem loginMenuItem = new MenuItem("Login", MenuConfigDataManager.getInstance().menuConfigData.loginUrl, ItemType.URL);
            this.webViewFragmentContainer.setVisibility(View.VISIBLE);
            // The full URL is the endpoint URL with the item's uid appended, so the uid must hold
            // a relative path from the menu configuration.
            this.loadUrl(loginMenuItem, EndpointsDataManager.getInstance().getEndpointUrl() + loginMenuItem.uid);
            this.startAppRUNNING = false;
            return;
        } else {
            // Reached when a signed-in user has no page yet: they go to the signed-in screen
            // unless the unsigned-state lock is set.
            if (UserStateDataManager.getInstance().isUserSignedIn()) {
                Log.e(this.getClass().getSimpleName(), "[AMA TEST] [APP START : "+caller+"] [GOTO SIGNED IN ACTIVITY] nic neproslo... activeSession : "+UserStateDataManager.getInstance().isSessionActive()+" | signedIn : "+UserStateDataManager.getInstance().isUserSignedIn()+" | notificationChecked : " + notificationsCHECKED + " | branchCHECKED : " + branchCHECKED + " | webViewFragment != null : " + (this.webViewFragment != null));
                this.webViewFragmentContainer.setVisibility(View.GONE);
                if (!UserStateDataManager.getInstance().lockedForUnsignedState) {
                    Log.d(this.getClass().getSimpleName(), "[AMA TEST] [UNSIGNED LOCKER] locker CONTINUE #2");
                    this.goToSignedInState("startApp:endOfFunction");
                } else {
                    // With the lock set, the current page stays visible and the guard is cleared
                    // so later events can run startApp again.
                    this.webViewFragmentContainer.setVisibility(View.VISIBLE);
                    this.startAppRUNNING = false;
                }
                return;
            } else {
                Log.e(this.getClass().getSimpleName(), "[AMA TEST] [APP START : "+caller+"] [SHOW LOGIN] nic neproslo... activeSession : "+UserStateDataManager.getInstance().isSessionActive()+" | signedIn : "+UserStateDataManager.getInstance().isUserSignedIn()+" | notificationChecked : " + notificationsCHECKED + " | branchCHECKED : " + branchCHECKED + " | webViewFragment != null : " + (this.webViewFragment != null));
                // Reached when the user is not signed in and a page is already shown; that page
                // stays in place.
                this.webViewFragmentContainer.setVisibility(View.VISIBLE);

                // Pokud je zobrazena stranka pro overeni emailu, provede se webView.reload();
                try {
                    // When the page is one of two fixed email-verification registration addresses,
                    // a reload picks up the finished verification. WebView.getUrl can be null
                    // before a page loads; the catch then skips the reload.
                    if (this.webViewFragment.webView.getUrl().contains("https://login-uat.company.example/Registration/Email") || this.webViewFragment.webView.getUrl().contains("https://login.company.example/Registration/Email")) {
                        Log.d(this.getClass().getSimpleName(), "[AMA TEST] [APP START] [SHOW LOGIN] provadi se force refresh : " + this.webViewFragment.webView.getUrl());
                        Log.e(this.getClass().getSimpleName(), "[AMA TEST] [APP START : "+caller+"] [FORCE REFRESH] zjisteno ze je zobrazena stranka pro overeni emailem. Davame natvrdo refresh.");
                        this.webViewFragment.webView.reload();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Every unsigned path ends with the guard released, so the next event can run the
                // decision again.
                this.startAppRUNNING = false;
                return;
            }
        }
    }

    private void setupEndpoint() {
        PackageManager pm = this.getPackageManager();
        ApplicationInfo ai;
        try {
            // Reads this application's own package info to get its displayed label.
            ai = pm.getApplicationInfo( this.getApplicationInfo().packageName, 0);
            CharSequence applicationName = pm.getApplicationLabel(ai);

            // Only an application whose label matches this fixed name shows the endpoint selector;
            // any other label, or a lookup failure, leaves the default endpoint in place.
            if(applicationName.equals("ExampleApp")){
                this.showFloatingEdnpointSelector();
                return;
            }
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called from the OnShowFloatingWebView event, which delivers the menu item to show.
     */
    private void showFloatingWebView(MenuItem menuItem){
        try {
            // If the floating page is the registered SSO link, the registration is cleared so
            // startApp does not open the same URL in the main web view as well.
            if((SSODeepLinkManager.getInstance().hasRegisteredDeepLink()) && (SSODeepLinkManager.getInstance().getRegisteredDeepLinkUrl().equals(menuItem.uid))){
                SSODeepLinkManager.getInstance().clean();
            }
        } catch (Exception e){
        }

        // Shown as a dialog fragment under a fixed tag through the support fragment manager.
        FloatingWebView.newInstance(menuItem).show(this.getSupportFragmentManager(), "floating_web_view");
    }

    /**
     * The selector's result comes back as OnEndpointChangedUpdateEvent, which reloads the
     * configuration and the login page.
     */
    private void showFloatingEdnpointSelector(){
        FloatingEndpointSelector.newInstance().show(this.getSupportFragmentManager(), "floating_endpoint_selector");
    }

    private void loadUrl(final MenuItem menuItem, final String url){
        // Runs on the UI thread because it touches fragments and views; called from the main
        // thread, runOnUiThread runs the block at once.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pokud uz fragment existuje, jen se v nem nacte URL; jinak se vytvori novy
                if (webViewFragment != null) {
                    // An existing fragment is reused, so navigation stays in one web view and
                    // later startApp runs see a non-null fragment.
                    Log.d(this.getClass().getSimpleName(), "[AMA TEST] [APP START] [LOAD URL] [A] : " + url);
                    webViewFragment.loadUrl(url, "#loadUrl(menuItem:" + menuItem.name + ",url:" + url + ")");
                } else {
                    // The field is set before the transaction commits, so a startApp run that
                    // follows at once already sees a fragment and does not build the login page a
                    // second time.
                    webViewFragment = WebViewFragment.newInstance(menuItem);
                    webViewFragment.pullDownRefreshEnabled = false;
                    // The new fragment takes its first URL from startUrl instead of a loadUrl
                    // call; pull-to-refresh is turned off on this screen.
                    webViewFragment.startUrl = url;
                    // replace swaps out whatever fragment is in the container, so only one web
                    // view fragment is ever attached to it.
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, webViewFragment).commit();
                    Log.d(this.getClass().getSimpleName(), "[AMA TEST] [APP START] [LOAD URL] [B] : " + url);
                }
                webViewFragmentContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadUrl(final String url) {
        // Prefers the menu item that the configuration maps to this URL, together with its
        // resolved target URL.
        MenuConfigDataManager.RepresentedResult representedResult = MenuConfigDataManager.getInstance().getMenuItemRepresentedWithUrl(url);
        if (representedResult != null) {
            this.loadUrl(representedResult.getRepresentedMenuItem(), representedResult.targetUrl);
            return;
        }

        // URLs unknown to the menu configuration are wrapped in a plain URL item so they can still
        // be shown.
        MenuItem unrepresentedUrlMenuItem = new MenuItem("Login", url, ItemType.URL);
        this.loadUrl(unrepresentedUrlMenuItem, url);
    }

    public void goToSignedInState(String fromState) {
        Log.d(this.getClass().getSimpleName(), "[AMA TEST] [LIFECYCLE] !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! goToSignedInState ("+fromState+") !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! with sectionDeeplink url :" + SectionDeepLinkManager.getInstance().getRegisteredDeepLinkUrl());
        Intent mainActivity = new Intent(this, MainAndMenuActivity.class);
        // NEW_TASK with CLEAR_TOP starts the signed-in screen and clears any copy of it that is
        // already on the back stack.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(mainActivity);

        try {
            // This activity finishes after starting the main screen, so Back from there cannot
            // return to the login screen.
            this.finish();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Any interaction-required event restarts the decision flow; if a run is already in progress,
     * the guard drops it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnInteractionRequiredEvent event) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startApp("OnInteractionRequiredEvent");
            }
        });
    }

    /**
     * Forwards configuration updates to onMenuConfigDataUpdateEvent on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnMenuConfigDataUpdateEvent event){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onMenuConfigDataUpdateEvent();
            }
        });
    }

    /**
     * Delivery of new user state is the event that resumes startApp after it asked for a session
     * refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final UserStateData userStateData){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingAndLoginActivity.this.startApp("onUserStateDataEvent");
            }
        });
    }

    /**
     * A change in the user's groups can change the outcome, so the whole decision runs again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnUserStateDataGroupsChangedEvent event) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingAndLoginActivity.this.startApp("onUserStateDataGroupsChangedEvent");
            }
        });
    }

    /**
     * Forwards the event's menu item to showFloatingWebView on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final OnShowFloatingWebView event) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingAndLoginActivity.this.showFloatingWebView(event.menuItem);
            }
        });
    }
    /**
     * Fired when the endpoint selector changes the endpoint; the app configuration is requested
     * again and the login page is loaded under the new endpoint.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final OnEndpointChangedUpdateEvent event) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(this.getClass().getSimpleName(), "[AMA TEST] EVENT " + event.getClass().getSimpleName());
                // Po zmene endpointu se znovu nacte konfigurace aplikace a login
                EUCApi.services().menuConfig.getAppConfig();
                try {
                    // Built from the current endpoint URL and the login path held in the menu
                    // configuration; a failure here is only printed, so the current page stays.
                    LoadingAndLoginActivity.this.loadUrl(EndpointsDataManager.getInstance().getEndpointUrl() + MenuConfigDataManager.getInstance().menuConfigData.loginUrl);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    // ------------------------------------------------------------------------------
    // PERMISSIONS MANAGEMENT
    // ------------------------------------------------------------------------------

    /**
     * Zkontroluje oprávnění během startu aplikace
     */
    private void checkPermissionsIfNeeded() {
        // This activity acts both as the context and as the delegate, so the results come back
        // through the callbacks below.
        PermissionsManager.checkPermissionsIfRequired(this, this);
    }

    @Override
    public void allRequiredPermissionsGranted(ArrayList<PermissionsManager.PermissionHolder> grantedPermissions) {
        Log.i(this.getClass().getSimpleName(), "[PERMISSIONS] All required permissions granted");
        // Recording the grant in PermissionsManager stops later launches from prompting again.
        PermissionsManager.markPermissionsGranted(this);
    }

    @Override
    public void someRequiredPermissionsNotGranted(ArrayList<PermissionsManager.PermissionHolder> notGrantedPermissions, String userMessage) {
        Log.i(this.getClass().getSimpleName(), "[PERMISSIONS] Some permissions not granted: " + userMessage);
        
        // Extrahuj permission strings z PermissionHolder objektů
        ArrayList<String> notGrantedPermissionStrings = new ArrayList<>();
        // Only the Android permission names are kept, because that is what requestPermissions
        // takes.
        for (PermissionsManager.PermissionHolder holder : notGrantedPermissions) {
            notGrantedPermissionStrings.add(holder.permission);
        }
        
        // Scrollovatelný dialog s textem zprávy
        ScrollView scrollView = new ScrollView(this);
        TextView textView = new TextView(this);
        textView.setText(userMessage);
        // Sizes are given in dp and converted to pixels; at a density of 2.0 the padding is 48 by
        // 32 px and the scroll area is 600 px high.
        float density = getResources().getDisplayMetrics().density;
        int horizontalPadding = (int)(24 * density);
        int verticalPadding = (int)(16 * density);
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        textView.setTextSize(14);
        scrollView.addView(textView);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(300 * density)  // výška 300dp
        ));
        
        // The dialog cannot be dismissed by tapping outside it or by Back, so the user has to
        // choose either to grant now or to postpone.
        new CustomAlertDialogBuilder(this)
                .setTitle("Opr\u00e1vn\u011bn\u00ed aplikace")
                .setView(scrollView)
                .setCancelable(false)
                .setPositiveButton("Ud\u011blit opr\u00e1vn\u011bn\u00ed", (dialog, which) -> {
                    // The system prompt's answer arrives in onRequestPermissionsResult under
                    // PERMISION_REQUEST_CODE.
                    ActivityCompat.requestPermissions(
                            this,
                            notGrantedPermissionStrings.toArray(new String[0]),
                            PERMISION_REQUEST_CODE
                    );
                })
                .setNegativeButton("Pozd\u011bji", (dialog, which) -> {
                    // User se rozhodl odložit žádost
                    PermissionsManager.markPermissionsPostponed(this);
                    Log.d(this.getClass().getSimpleName(), "[PERMISSIONS] User postponed permissions - will ask again after 24 hours");
                })
                .show();
    }

    /**
     * Only logs the grant; the start flow does not depend on it.
     */
    @Override
    public void requestedPermissionGranted(PermissionsManager.PermissionHolder permissionHolder) {
        // Handle individual permission granted
        Log.i(this.getClass().getSimpleName(), "[AMA TEST] [PERMISSIONS RESPONSE] requestedPermissionGranted : " + permissionHolder.description);
    }

    /**
     * Only logs the refusal message; the start flow continues either way.
     */
    @Override
    public void requestedPermissionNotGranted(PermissionsManager.PermissionHolder permissionHolder, String userMessage) {
        // Handle individual permission denied
        Log.i(this.getClass().getSimpleName(), "[AMA TEST] [PERMISSIONS RESPONSE] requestedPermissionNotGranted : " + userMessage);
    }
}
