/*
 * Groups the app's mobile API calls behind one lazily created EUCApi instance, whose six inner
 * service objects each cover one area: user state, the message center, the menu config, device
 * events, AppsFlyer event acknowledgement and the EUC card. Every call builds an ApiRequest from
 * the base URL held by EndpointsDataManager and runs it through ApiExecutor.executeAsync. On a
 * response, it usually decodes responseData with Gson and hands the result to the matching
 * manager, and every success handler also passes response.userStateData to UserStateDataManager.
 * Most calls are guarded by a boxed in-progress flag, so a second call made while one is running
 * is dropped, not queued. All calls except getUserStateData and getAppConfig first ask
 * UserStateDataManager whether the session is active; when it is not, they schedule one retry two
 * seconds later on a Handler kept by that service.
 */
package cz.brirotix.mobile.apiServiceClasses;

import android.os.Handler;

import com.google.gson.Gson;

import cz.brirotix.mobile.apiServiceClasses.apiClasses.ApiExecutor;
import cz.brirotix.mobile.apiServiceClasses.apiClasses.ApiRequest;
import cz.brirotix.mobile.apiServiceClasses.apiClasses.ApiResponse;
import cz.brirotix.mobile.endpoindSelector.dataManagers.EndpointsDataManager;
import cz.brirotix.mobile.events.OnUserStateDataErrrorEvent;
import cz.brirotix.mobile.managers.analyticsManager.AnalyticsManager;
import cz.brirotix.mobile.managers.deviceEventsManager.DeviceEventsManager;
import cz.brirotix.mobile.managers.eucCardManager.EucCardManager;
import cz.brirotix.mobile.managers.eucCardManager.model.EucCardData;
import cz.brirotix.mobile.menu.VOs.AppConfig;
import cz.brirotix.mobile.menu.VOs.AppsFlyerEvent;
import cz.brirotix.mobile.menu.VOs.UserStateData;
import cz.brirotix.mobile.menu.dataHolders.AppsFlyerEventsManager;
import cz.brirotix.mobile.menu.dataHolders.IconsetManager;
import cz.brirotix.mobile.menu.dataHolders.MenuConfigDataManager;
import cz.brirotix.mobile.menu.dataHolders.UserStateDataManager;
import cz.brirotix.mobile.messageCenter.VOs.Message;
import cz.brirotix.mobile.messageCenter.VOs.MessageCenterData;
import cz.brirotix.mobile.messageCenter.VOs.MessageCenterJsonResponse;
import cz.brirotix.mobile.messageCenter.dataHolders.MessageCenterDataManager;
import cz.brirotix.mobile.utils.Log;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds one service object per API area; the services are non-static inner classes, so each is
 * tied to the EUCApi that created it, and each keeps its own flags and Handlers.
 */
public class EUCApi {

    /**
     * Created by the first call to services() and reused after that; nothing in this class resets
     * it.
     */
    private static EUCApi singleton ;
    public DeviceEventsApi deviceEvents;
    public MessageCenterApi messageCenter;
    public MenuConfigApi menuConfig;
    public UserStateDataApi userStateData;
    public AppsFlyerEventsApi appsFlyerEvents;
    public EUCCardApi eucCard;

    /**
     * Builds the shared instance on first use. read and delete below reach download through this
     * method, not through their own outer instance, so the follow-up download runs against the
     * shared instance's flags.
     */
    public static EUCApi services() {
        if (EUCApi.singleton == null) EUCApi.singleton  = new EUCApi();
        return  EUCApi.singleton;
    }

    /**
     * The constructor is public, so an EUCApi made with new gets its own services, whose
     * in-progress flags and pending retries are separate from those of the shared instance.
     */
    public EUCApi(){
        deviceEvents = new DeviceEventsApi();
        messageCenter = new MessageCenterApi();
        menuConfig = new MenuConfigApi();
        userStateData = new UserStateDataApi();
        appsFlyerEvents = new AppsFlyerEventsApi();
        eucCard = new EUCCardApi();
    }

    // MARK: UserStateData
    public class UserStateDataApi {
        /**
         * Set just before the request is sent and cleared in both callbacks; while it is true, any
         * further call returns at once, whatever its source.
         */
        private Boolean inProgress = false;
        /**
         * Unlike the session-gated calls below, this call sends at once without checking the
         * session. source only tags the request: a source of resume gives the tag
         * UserStateDataApi::getUserStateData-resume.
         */
        public void getUserStateData(final String source){
            Log.d(getClass().getSimpleName(), "[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] [EUC API] getUserStateData");
            // A call arriving while a request runs is dropped, not queued, so its source tag never
            // reaches ApiExecutor.
            if (inProgress){
                Log.e(getClass().getSimpleName(),"[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] [EUC API] "+getClass().getSimpleName()+":/mobile-api/v1/user-state-data ... cancel... another request is in progress");
                return;//cancel another request for getUserStateData
            }
            inProgress = true;

            ApiRequest getUserStateDataRequest = new ApiRequest(EndpointsDataManager.getInstance().getEndpointUrl() + "/mobile-api/v1/user-state-data", "UserStateDataApi::getUserStateData-"+source);
            new ApiExecutor().executeAsync(getUserStateDataRequest, new ApiExecutor.Callback<ApiResponse>() {
                @Override
                public void onResponse(ApiResponse response) {
                    // Cleared before the response is handled, so a new request can start even if
                    // the code below throws.
                    inProgress = false;
                    // Wrapped so that a failing toString on the response only loses the log line.
                    try{
                        Log.d(getClass().getSimpleName(), "[EUC API] response ::: [/mobile-api/v1/user-state-data] : " + response.toString());
                    }catch (Exception e){ }
                    // The user state is taken from the response object itself; this endpoint's
                    // responseData is not decoded with Gson.
                    UserStateDataManager.getInstance().onUserStateData(response.userStateData);

                }
                @Override
                public void onError(String errorMessage) {
                    inProgress = false;
                    Log.e(getClass().getSimpleName(),"[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] [EUC API] [ERROR] getUserStateData ::: " + errorMessage);
	                // Listeners on the default EventBus learn of the failure through this event;
	                // the success path posts nothing here and only informs UserStateDataManager.
	                EventBus.getDefault().post(new OnUserStateDataErrrorEvent());
                }
            });
        }
    }

    // MARK: MessageCenter
    public class MessageCenterApi {
        /**
         * Guards download only; read and delete have no such flag, so several of them can be in
         * flight together and with a download.
         */
        private Boolean inProgressDownload = false;
        /**
         * Non-null only while a download retry may be pending; it is set back to null once a call
         * finds the session active.
         */
        private Handler messageCenterAsyncCaller_DOWNLOAD;
        /**
         * If the session is inactive, this posts a retry and returns. If it is active, it drops
         * any pending retry and then sends, unless a download is already running. reason is
         * appended to the request tag, for example
         * MessageCenterApi::download:afterMessageCenterApiReadResponse.
         */
        public void download(final String reason){
            if (UserStateDataManager.getInstance().isSessionActive() == false){//pumpa nefunguje, cekame na aktivaci session
                Log.e(getClass().getSimpleName(),"[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] EUCApi : messageCenter:download ... cancel... session is not active (not refreshed)");
                // The first refusal creates the Handler with new Handler(), which binds it to the
                // calling thread's Looper; the retry therefore runs on that thread, and the
                // constructor throws on a thread without a Looper.
                if (this.messageCenterAsyncCaller_DOWNLOAD == null){
                    this.messageCenterAsyncCaller_DOWNLOAD = new Handler();
                    messageCenterAsyncCaller_DOWNLOAD.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(getClass().getSimpleName(), "[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] EUCApi : messageCenter:download ... try again... after 2 second delay");
                            download("messageCenterAsyncCaller_DOWNLOAD_1");
                        }
                    }, 2000);
                }else{
                    // A later refusal while a retry waits replaces that retry, so at most one is
                    // pending. For example, calls at 0 s and 1.5 s leave a single retry, due at
                    // 3.5 s and tagged with the _2 reason.
                    this.messageCenterAsyncCaller_DOWNLOAD.removeCallbacksAndMessages(null);
                    this.messageCenterAsyncCaller_DOWNLOAD.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(getClass().getSimpleName(), "[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] EUCApi : messageCenter:download ... try again... after 2 second delay");
                            download("messageCenterAsyncCaller_DOWNLOAD_2");
                        }
                    }, 2000);
                }
                return;
            }
            //zastavim druhou a dalšu fronu

            if (this.messageCenterAsyncCaller_DOWNLOAD != null){//pokud neni null, vyfiltruj vsechny entity
                this.messageCenterAsyncCaller_DOWNLOAD.removeCallbacksAndMessages(null);
                this.messageCenterAsyncCaller_DOWNLOAD = null;
            }
            Log.d(getClass().getSimpleName(), "[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] EUCApi : messageCenter:download ... continue... session is active");
            // Checked after the pending retry is removed, so a call dropped here leaves only the
            // running request and no retry.
            if (inProgressDownload){
                Log.e(getClass().getSimpleName(),"[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] EUCApi : messageCenter:download ... "+getClass().getSimpleName()+":/mobile-api/v1/message-center/ ... cancel... another request is in progress");
                return;//cancel another request for message center download
            }
            Log.d(getClass().getSimpleName(), "EUCApi : messageCenter:download ... messageCenterData_DOWNLOAD");
            inProgressDownload = true;

            ApiRequest messageCenterDataRequest = new ApiRequest(EndpointsDataManager.getInstance().getEndpointUrl() + "/mobile-api/v1/message-center/", "MessageCenterApi::download:"+reason);
            new ApiExecutor().executeAsync(messageCenterDataRequest, new ApiExecutor.Callback<ApiResponse>() {
                @Override
                public void onResponse(ApiResponse response) {
                    Log.d(getClass().getSimpleName(), "EUCApi : messageCenter:download response ::: [/mobile-api/v1/message-center/] : " + response.toString());
                    // The flag is cleared before parsing, so even if decoding throws, later
                    // downloads are not blocked.
                    inProgressDownload = false;
                    // The body is decoded into the MessageCenterJsonResponse wrapper; Gson returns
                    // null for null input, and a null result then fails inside the try around the
                    // manager call below rather than escaping.
                    MessageCenterJsonResponse messageCenterJsonResponse = new Gson().fromJson(response.responseData, MessageCenterJsonResponse.class);
                    try{
                        MessageCenterData msgData = messageCenterJsonResponse.messageCenterData;//PRISLA RESPONSE, KDE JE ALE MessageCenterData jeste rpzdna, nutno zkontrolovat, pac pouze log
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e(getClass().getSimpleName(),"Dorucen messageCenterJsonResponse kde je object messages null");//PRISLA RESPONSE, KDE JE ALE MessageCenterData jeste rpzdna, nutno zkontrolovat, pac pouze log
                    }
                    try{
                        UserStateData usrStateData = response.userStateData;
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e(getClass().getSimpleName(),"Dorucena messgeCenterJsonResponse ale v response nejsou userStateData...");
                    }



                    // Logging is wrapped so that a null userStateData or a null messageCenterData
                    // only loses these lines.
                    try{
                        Log.d(getClass().getSimpleName(), "EUCApi : response ::: [/mobile-api/v1/message-center/] : (userStateData) : " + response.userStateData.debugPrint());
                        Log.d(getClass().getSimpleName(), "EUCApi : response ::: [/mobile-api/v1/message-center/] : (messageCenterData) : " + messageCenterJsonResponse.messageCenterData.toString());
                    }catch (Exception e){ }
                    // Any exception from the message center manager is printed, logged and
                    // swallowed, so the user state step after it still runs.
                    try{
                        MessageCenterDataManager.getInstance().onMessageCenterData(messageCenterJsonResponse.messageCenterData, response.userStateData);
                    }catch(Exception e){
                        e.printStackTrace();
                        Log.e(getClass().getSimpleName(),"HIGH PRIORITY BUG na messageCentru... vyresit! : + "+e.toString());
                    }
                    // Runs after the message center manager, which has already received the same
                    // userStateData together with the messages.
                    UserStateDataManager.getInstance().onUserStateData(response.userStateData);
                }
                @Override
                public void onError(String errorMessage) {
                    inProgressDownload = false;
                    Log.e(getClass().getSimpleName(),"EUCApi : onError ::: " + errorMessage);
                }
            });
        }

        /**
         * Shared by all read calls. If read is refused for one message while a retry for another
         * waits, that retry is replaced: read(A) and then read(B) within two seconds retries only
         * B.
         */
        private Handler messageCenterAsyncCaller_READ;
        /**
         * The URL is built from message.uid before the session check, so message must not be null.
         * The retry captures the same message and rebuilds the URL from the endpoint that is
         * current when it runs.
         */
        public void read(final Message message){
            final String requestUrl = EndpointsDataManager.getInstance().getEndpointUrl() + "/mobile-api/v1/message-read/"+message.uid;
            if (UserStateDataManager.getInstance().isSessionActive() == false){//pumpa nefunguje, cekame na aktivaci session
                Log.e(getClass().getSimpleName(),"[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] EUCApi : messageCenter:read ... cancel... session is not active (not refreshed)");
                if (this.messageCenterAsyncCaller_READ == null){
                    this.messageCenterAsyncCaller_READ = new Handler();
                    this.messageCenterAsyncCaller_READ.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(getClass().getSimpleName(), "[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] EUCApi : messageCenter:read ... try again... after 2 second delay");
                            // Recursing through read repeats the whole check, so retries continue
                            // every two seconds until the session becomes active.
                            read(message);
                        }
                    }, 2000);
                }else{
                    this.messageCenterAsyncCaller_READ.removeCallbacksAndMessages(null);//queue clear (if exists)
                    this.messageCenterAsyncCaller_READ.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(getClass().getSimpleName(), "[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] EUCApi : messageCenter:read ... try again... after 2 second delay");
                            read(message);
                        }
                    }, 2000);
                }
                return;
            }
            // As in download, a pending retry is removed once a call finds the session active, so
            // the queued runnable does not send the same read again.
            if (this.messageCenterAsyncCaller_READ != null){//pokud neni null, vyfiltruj vsechny entity
                this.messageCenterAsyncCaller_READ.removeCallbacksAndMessages(null);
                this.messageCenterAsyncCaller_READ = null;
            }
            Log.d(getClass().getSimpleName(), "[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] EUCApi : messageCenter:read ... continue... session is active");
            Log.d(getClass().getSimpleName(), "EUCApi : messageCenterData_READ");
            // There is no in-progress guard here, so repeated reads of the same message each send
            // their own request.
            ApiRequest messageCenterReadDataRequest = new ApiRequest(requestUrl, "MessageCenterApi::read");
            new ApiExecutor().executeAsync(messageCenterReadDataRequest, new ApiExecutor.Callback<ApiResponse>() {
                @Override
                public void onResponse(ApiResponse response) {
                    Log.d(getClass().getSimpleName(), "EUCApi : response ::: [" + requestUrl + "] : " + response.toString());
                    // This body is decoded straight into MessageCenterData, not into the wrapper
                    // type that download uses.
                    MessageCenterData messageCenterData = new Gson().fromJson(response.responseData, MessageCenterData.class);
                    try{
                        Log.d(getClass().getSimpleName(), "EUCApi : response ::: [" + requestUrl + "] : (userStateData) : " + response.userStateData.debugPrint());
                        Log.d(getClass().getSimpleName(), "EUCApi : response ::: [" + requestUrl + "] : (messageCenterData) : " + messageCenterData.toString());
                    }catch (Exception e){ }
                    // Unlike download, this call is not wrapped in a try, so an exception here
                    // skips the user state update and the follow-up download below.
                    MessageCenterDataManager.getInstance().onMessageCenterData(messageCenterData, response.userStateData);
                    UserStateDataManager.getInstance().onUserStateData(response.userStateData);
                    // Each successful read is followed by a full download through the shared
                    // instance; if a download is already in flight, this one is dropped by
                    // inProgressDownload.
                    EUCApi.services().messageCenter.download("afterMessageCenterApiReadResponse");
                }
                @Override
                public void onError(String errorMessage) {
                    Log.e(getClass().getSimpleName(),"EUCApi : onError ::: " + errorMessage);
                }
            });
        }

        /**
         * Follows the same one-pending-retry rule as read, but in a separate field, so read
         * retries and delete retries do not cancel each other.
         */
        private Handler messageCenterAsyncCaller_DELETE;

        /**
         * Mirrors read but uses the message-delete path. The tag carries the uid, so a uid of 42
         * gives MessageCenterApi::delete::id:42.
         */
        public void delete(final Message message){
            final String requestUrl = EndpointsDataManager.getInstance().getEndpointUrl() + "/mobile-api/v1/message-delete/"+message.uid;
            if (UserStateDataManager.getInstance().isSessionActive() == false){//pumpa nefunguje, cekame na aktivaci session
                Log.e(getClass().getSimpleName(),"[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] EUCApi : messageCenter:delete ... cancel... session is not active (not refreshed)");
                if (this.messageCenterAsyncCaller_DELETE == null){
                    this.messageCenterAsyncCaller_DELETE = new Handler();
                    this.messageCenterAsyncCaller_DELETE.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(getClass().getSimpleName(), "[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] EUCApi : messageCenter:delete ... try again... after 2 second delay");
                            delete(message);
                        }
                    }, 2000);
                }else{
                    this.messageCenterAsyncCaller_DELETE.removeCallbacksAndMessages(null);//queue clear (if exists)
                    this.messageCenterAsyncCaller_DELETE.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(getClass().getSimpleName(), "[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] EUCApi : messageCenter:delete ... try again... after 2 second delay");
                            delete(message);
                        }
                    }, 2000);
                }
                return;
            }
            if (this.messageCenterAsyncCaller_DELETE != null){//pokud neni null, vyfiltruj vsechny entity
                this.messageCenterAsyncCaller_DELETE.removeCallbacksAndMessages(null);
                this.messageCenterAsyncCaller_DELETE = null;
            }
            Log.d(getClass().getSimpleName(), "[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] EUCApi : messageCenter:delete ... continue... session is active");
            Log.d(getClass().getSimpleName(), "EUCApi : messageCenterData_DELETE");
            ApiRequest messageCenterDeleteDataRequest = new ApiRequest(requestUrl, "MessageCenterApi::delete::id:"+message.uid);
            new ApiExecutor().executeAsync(messageCenterDeleteDataRequest, new ApiExecutor.Callback<ApiResponse>() {
                @Override
                public void onResponse(ApiResponse response) {
                    Log.d(getClass().getSimpleName(), "EUCApi : response ::: [" + requestUrl + "] : " + response.toString());
                    MessageCenterData messageCenterData = new Gson().fromJson(response.responseData, MessageCenterData.class);
                    try{
                        Log.d(getClass().getSimpleName(), "EUCApi : response ::: [" + requestUrl + "] : (userStateData) : " + response.userStateData.debugPrint());
                        Log.d(getClass().getSimpleName(), "EUCApi : response ::: [" + requestUrl + "] : (messageCenterData) : " + messageCenterData.toString());
                    }catch (Exception e){ }

                    // The same steps as read run in the same order: message data first, then user
                    // state, then a fresh download.
                    MessageCenterDataManager.getInstance().onMessageCenterData(messageCenterData, response.userStateData);
                    UserStateDataManager.getInstance().onUserStateData(response.userStateData);
                    // Like read, this ends with a download so the message list is fetched again; a
                    // download already running makes this call return without sending.
                    EUCApi.services().messageCenter.download("afterMessageCenterApiDeleteResponse");
                }
                @Override
                public void onError(String errorMessage) {
                    Log.e(getClass().getSimpleName(),"EUCApi : onError ::: " + errorMessage);
                }
            });
        }


    }

    // config api
    public class MenuConfigApi{
        /**
         * Reset in both callbacks; config requests are not gated on the session, so they can go
         * out before it is active.
         */
        private Boolean inProgress = false;
        /**
         * Decodes responseData as AppConfig and passes its parts to four managers in a fixed
         * order.
         */
        public void getAppConfig(){
            if (inProgress){
                Log.e(getClass().getSimpleName(),"[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] EUCApi : "+getClass().getSimpleName()+":/mobile-api/v1/config ... cancel... another request is in progress");
                return;//cancel another request for app config
            }
            Log.d(getClass().getSimpleName(), "EUCApi : menuConfig");
            inProgress = true;

            ApiRequest configDataRequest = new ApiRequest(EndpointsDataManager.getInstance().getEndpointUrl() + "/mobile-api/v1/config", "EUCApi::getConfig");
            new ApiExecutor().executeAsync(configDataRequest, new ApiExecutor.Callback<ApiResponse>() {
                @Override
                public void onResponse(ApiResponse response) {
                    // Cleared before decoding, so a failure further down does not block the next
                    // config request.
                    inProgress = false;
                    Log.d(getClass().getSimpleName(), "EUCApi : response ::: [/mobile-api/v1/config] : " + response.toString());
                    AppConfig config = new Gson().fromJson(response.responseData, AppConfig.class);
                    try{
                        Log.d(getClass().getSimpleName(), "EUCApi : response ::: [/mobile-api/v1/config] : (userStateData) : " + response.userStateData.debugPrint());
                        Log.d(getClass().getSimpleName(), "EUCApi : response ::: [/mobile-api/v1/config] : (iconset) : " + config.iconset.toString());
                        Log.d(getClass().getSimpleName(), "EUCApi : response ::: [/mobile-api/v1/config] : (analyticsConfig) : " + config.analyticsConfig.toString());
                        Log.d(getClass().getSimpleName(), "EUCApi : response ::: [/mobile-api/v1/config] : (menuConfigData) : " + config.menuDataJson.toString());
                    }catch (Exception e){ }
                    // Analytics config and the iconset are delivered before the menu data, and the
                    // menu manager receives userStateData before UserStateDataManager does.
                    AnalyticsManager.getInstance().onAnalyticsConfig(config.analyticsConfig);
                    IconsetManager.getInstance().onIconset(config.iconset);
                    MenuConfigDataManager.getInstance().onMenuConfigData(config.menuDataJson, response.userStateData);
                    UserStateDataManager.getInstance().onUserStateData(response.userStateData);
                }
                @Override
                public void onError(String errorMessage) {
                    inProgress = false;
                    Log.e(getClass().getSimpleName(),"EUCApi : onError ::: " + errorMessage);
                }
            });
        }
    }

    public class DeviceEventsApi {
        /**
         * Guards the upload itself; it is only checked once the session, sign-in and event-count
         * tests have passed.
         */
        private Boolean inProgress = false;
        /**
         * Holds the pending two-second retry for uploads; it is cleared and nulled once a call
         * finds the session active.
         */
        private Handler uploadEventsAsyncCaller;
        /**
         * Needs an active session, a signed-in user and at least one stored event. Only the
         * session condition leads to a retry; the other two just log and return.
         */
        public void uploadDeviceEvents(){
            if (UserStateDataManager.getInstance().isSessionActive() == false){//pumpa nefunguje, cekame na aktivaci session
                Log.e(getClass().getSimpleName(),"[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] EUCApi : uploadEvents ... cancel... session is not active (not refreshed)");
                if (this.uploadEventsAsyncCaller == null){
                    this.uploadEventsAsyncCaller = new Handler();
                    this.uploadEventsAsyncCaller.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(getClass().getSimpleName(), "[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] EUCApi : uploadEvents ... try again... after 2 second delay");
                            uploadDeviceEvents();
                        }
                    }, 2000);
                }else{
                    this.uploadEventsAsyncCaller.removeCallbacksAndMessages(null);//queue clear (if exists)
                    this.uploadEventsAsyncCaller.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(getClass().getSimpleName(), "[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] EUCApi : uploadEvents ... try again... after 2 second delay");
                            uploadDeviceEvents();
                        }
                    }, 2000);
                }
                return;
            }
            if (this.uploadEventsAsyncCaller != null){
                this.uploadEventsAsyncCaller.removeCallbacksAndMessages(null);
                this.uploadEventsAsyncCaller = null;
            }
            Log.d(getClass().getSimpleName(), "[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] EUCApi : uploadEvents ... continue... session is active");
            // The whole event list is serialized before the sign-in and size checks, and this JSON
            // string becomes the POST body.
            String deviceEvents = new Gson().toJson(DeviceEventsManager.getInstance().deviceEventsHolder.deviceEvents);
            // Only this branch sends. An empty list fails size() > 0, so no request goes out and
            // nothing is retried.
            if (UserStateDataManager.getInstance().isUserSignedIn() && DeviceEventsManager.getInstance().deviceEventsHolder.deviceEvents.size() > 0 && deviceEvents != null){//prihlasen + sou nejaky eventy aspon jeden
                // Checked inside the send branch, so a call dropped here has already serialized
                // the events and discards that JSON.
                if (inProgress){
                    Log.e(getClass().getSimpleName(),"[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] EUCApi : "+getClass().getSimpleName()+":/mobile-api/device-events ... cancel... another request is in progress");
                    return;//cancel another request for device events upload
                }
                Log.d(getClass().getSimpleName(), "EUCApi : uploadDeviceEvents ... accept");
                inProgress = true;
                // Uses the four-argument ApiRequest with POST and the JSON body; the other calls
                // here use the two-argument form with a URL and a tag, and send no body.
                ApiRequest deviceEventsRequest = new ApiRequest(EndpointsDataManager.getInstance().getEndpointUrl() + "/mobile-api/device-events", "POST", deviceEvents, "EUCApi::uploadDeviceEvents");
                new ApiExecutor().executeAsync(deviceEventsRequest, new ApiExecutor.Callback<ApiResponse>() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        inProgress = false;
                        try{
                            Log.d(getClass().getSimpleName(), "EUCApi : response ::: [/mobile-api/device-events] : " + response.toString());
                            Log.d(getClass().getSimpleName(), "EUCApi : response ::: [/mobile-api/device-events] : (userStateData) : " + response.userStateData.debugPrint());
                        }catch (Exception e){ }
                        // Stored events are cleared only after a successful response; onError does
                        // not call clearData, so the next upload serializes the same events again.
                        DeviceEventsManager.getInstance().clearData();
                        UserStateDataManager.getInstance().onUserStateData(response.userStateData);
                    }
                    @Override
                    public void onError(String errorMessage) {
                        inProgress = false;
                        Log.e(getClass().getSimpleName(),"EUCApi : onError ::: " + errorMessage);
                    }
                });
                // Returning here means the messages below are logged only when no request was
                // sent.
                return;
            }
            // Sign-in is tested again only to choose the log message; neither case schedules a
            // retry.
            if (UserStateDataManager.getInstance().isUserSignedIn() == false){
                Log.e(getClass().getSimpleName(),"EUCApi : uploadDeviceEvents ... cancel... uzivatel neni prihlasen");
            }else{
                Log.e(getClass().getSimpleName(),"EUCApi : uploadDeviceEvents ... ignore... zadne deviceEvents k odeslani");
            }
        }
    }

    public class AppsFlyerEventsApi{
        /**
         * Covers all events together, so while one event's request runs, a call for any other
         * event is dropped.
         */
        private Boolean inProgress = false;

        /**
         * Holds at most one pending retry, and it carries only the most recently refused event.
         */
        private Handler appsFlyerEventsAsyncCaller;
        /**
         * Reports one event to the server by its eventId, and tells AppsFlyerEventsManager the
         * outcome in both callbacks, passing the same event object back.
         */
        public void setAppsFlyerEventRead(final AppsFlyerEvent event){
            if (UserStateDataManager.getInstance().isSessionActive() == false){//pumpa nefunguje, cekame na aktivaci session
                Log.e(getClass().getSimpleName(),"[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] [EUC API] setAppsFlyerEventRead ... cancel... session is not active (not refreshed)");
                if (this.appsFlyerEventsAsyncCaller == null){
                    this.appsFlyerEventsAsyncCaller = new Handler();
                    this.appsFlyerEventsAsyncCaller.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(getClass().getSimpleName(), "[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] [EUC API] setAppsFlyerEventRead ... try again... after 2 second delay");
                            setAppsFlyerEventRead(event);
                        }
                    }, 2000);
                }else{
                    // As with read, a refusal for a second event while a retry waits removes the
                    // first event's retry, so only the second is retried.
                    this.appsFlyerEventsAsyncCaller.removeCallbacksAndMessages(null);//queue clear (if exists)
                    this.appsFlyerEventsAsyncCaller.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(getClass().getSimpleName(), "[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] [EUC API] setAppsFlyerEventRead ... try again... after 2 second delay");
                            setAppsFlyerEventRead(event);
                        }
                    }, 2000);
                }
                return;
            }
            if (this.appsFlyerEventsAsyncCaller != null){
                this.appsFlyerEventsAsyncCaller.removeCallbacksAndMessages(null);
                this.appsFlyerEventsAsyncCaller = null;
            }
            Log.d(getClass().getSimpleName(), "[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] [EUC API] setAppsFlyerEventRead ... continue... session is active");

            Log.d(getClass().getSimpleName(), "[EUC API] menuConfig");
            // An event dropped here gets neither onApiReadResponse nor onApiReadError, so
            // AppsFlyerEventsManager is not told about it from this call.
            if (inProgress){
                Log.e(getClass().getSimpleName(),"[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] [EUC API] "+getClass().getSimpleName()+":/mobile-api/set-apps-flyer-event-read/ ... cancel... another request is in progress");
                return;//cancel another request for setAppsFlyerEventRead
            }
            inProgress = true;

            // The eventId is appended to both the path and the tag; for eventId 7, the tag is
            // EUCApi::setAppsFlyerEventRead::eventId=7.
            ApiRequest appsFlyerEventRequest = new ApiRequest(EndpointsDataManager.getInstance().getEndpointUrl() + "/mobile-api/set-apps-flyer-event-read/"+event.eventId, "EUCApi::setAppsFlyerEventRead::eventId="+event.eventId);
            new ApiExecutor().executeAsync(appsFlyerEventRequest, new ApiExecutor.Callback<ApiResponse>() {
                @Override
                public void onResponse(ApiResponse response) {
                    inProgress = false;
                    Log.d(getClass().getSimpleName(), "[EUC API] response ::: [/mobile-api/set-apps-flyer-event-read/] : " + response.toString());
                    Log.d(getClass().getSimpleName(), "[EUC API] response ::: [/mobile-api/set-apps-flyer-event-read/] : (userStateData) : " + response.userStateData.debugPrint());
                    // true marks success for this event; failures go through onApiReadError with
                    // the error message instead.
                    AppsFlyerEventsManager.getInstance().onApiReadResponse(true, event);
                    UserStateDataManager.getInstance().onUserStateData(response.userStateData);
                }
                @Override
                public void onError(String errorMessage) {
                    inProgress = false;
                    AppsFlyerEventsManager.getInstance().onApiReadError(errorMessage, event);
                    Log.e(getClass().getSimpleName(),"[EUC API] onError ::: " + errorMessage);
                }
            });
        }

    }

    public class EUCCardApi{
        /**
         * Reset in both callbacks; it is set only after the session and sign-in gates have passed.
         */
        private Boolean inProgress = false;
        /**
         * Non-null only while a card-data retry may be pending.
         */
        private Handler eucCardDataAsyncCaller;
        /**
         * Gates run in this order: the session (retried every two seconds), then sign-in (dropped
         * with a log), then the in-progress flag (dropped).
         */
        public void getEucCardData(){
            if (UserStateDataManager.getInstance().isSessionActive() == false){//pumpa nefunguje, cekame na aktivaci session
                Log.e(getClass().getSimpleName(),"[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] [EUC API] getEucCardData ... cancel... session is not active (not refreshed)");
                if (this.eucCardDataAsyncCaller == null){
                    this.eucCardDataAsyncCaller = new Handler();
                    this.eucCardDataAsyncCaller.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(getClass().getSimpleName(), "[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] [EUC API] getEucCardData ... try again... after 2 second delay");
                            getEucCardData();
                        }
                    }, 2000);
                }else{
                    this.eucCardDataAsyncCaller.removeCallbacksAndMessages(null);//queue clear (if exists)
                    this.eucCardDataAsyncCaller.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(getClass().getSimpleName(), "[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] [EUC API] getEucCardData ... try again... after 2 second delay");
                            getEucCardData();
                        }
                    }, 2000);
                }
                return;
            }
            if (this.eucCardDataAsyncCaller != null){
                this.eucCardDataAsyncCaller.removeCallbacksAndMessages(null);
                this.eucCardDataAsyncCaller = null;
            }
            Log.d(getClass().getSimpleName(), "[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] [EUC API] getEucCardData ... continue... session is active");
            // A signed-out user gets no request and no retry, so card data arrives only if this
            // method is called again after sign-in.
            if (UserStateDataManager.getInstance().isUserSignedIn() == false){
                Log.e(getClass().getSimpleName(),"[EUC API] eucCardData cancel... user is not signed in");
                return;
            }
            if (inProgress){
                Log.e(getClass().getSimpleName(),"[APP SESSION | active : " + UserStateDataManager.getInstance().isSessionActive() + "] [EUC API] "+getClass().getSimpleName()+":/mobile-api/v1/euc-card ... cancel... another request is in progress");
                return;//cancel another request for EUC card data
            }
            Log.d(getClass().getSimpleName(), "[EUC API] eucCardData");
            inProgress = true;

            ApiRequest eucCardRequest = new ApiRequest(EndpointsDataManager.getInstance().getEndpointUrl() + "/mobile-api/v1/euc-card", "EUCApi::getEucCardData");
            new ApiExecutor().executeAsync(eucCardRequest, new ApiExecutor.Callback<ApiResponse>() {
                @Override
                public void onResponse(ApiResponse response) {
                    // Cleared before decoding, so a failure in the handlers below does not block
                    // later card requests.
                    inProgress = false;
                    Log.d(getClass().getSimpleName(), "[EUC API] response ::: [/mobile-api/v1/euc-card] : " + response.toString());
                    // The body is decoded into EucCardData and given to EucCardManager before the
                    // user state is updated.
                    EucCardData data = new Gson().fromJson(response.responseData, EucCardData.class);
                    try{
                        Log.d(getClass().getSimpleName(), "[EUC API] response ::: [/mobile-api/v1/euc-card] : (userStateData) : " + response.userStateData.debugPrint());
                        Log.d(getClass().getSimpleName(), "[EUC API] response ::: [/mobile-api/v1/euc-card] : (eucCardData) : " + data.toString());
                    }catch (Exception e){ }
                    EucCardManager.getInstance().onEucCardData(data);
                    UserStateDataManager.getInstance().onUserStateData(response.userStateData);
                }
                @Override
                public void onError(String errorMessage) {
                    inProgress = false;
                    Log.e(getClass().getSimpleName(),"[EUC API] onError ::: " + errorMessage);
                }
            });
        }
    }




}
