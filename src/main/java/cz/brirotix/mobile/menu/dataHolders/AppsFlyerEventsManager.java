/*
 * Queues the AppsFlyer events of each user state and works through them one by one. readNextEvent
 * takes the queue head as eventInProgress, logs it to AppsFlyer unless its id was logged before,
 * and asks the server to mark it read. Each server callback clears eventInProgress: a success
 * moves on to the next event, an error empties the queue. loggedEventIds outlives failures, so an
 * event that returns in a later user state is reported read again but not logged again.
 */
package cz.brirotix.mobile.menu.dataHolders;

import com.appsflyer.AppsFlyerLib;

import cz.brirotix.mobile.apiServiceClasses.EUCApi;
import cz.brirotix.mobile.application.App;
import cz.brirotix.mobile.menu.VOs.AppsFlyerEvent;
import cz.brirotix.mobile.menu.VOs.UserStateData;
import cz.brirotix.mobile.utils.Log;

import java.util.ArrayList;

/**
 * Logs each AppsFlyer event of the user state to AppsFlyer once, then reports it read to the
 * server, one event at a time, because EUCApi drops a call while another is in flight.
 */
public class AppsFlyerEventsManager {

    private static AppsFlyerEventsManager singleton;

    public static AppsFlyerEventsManager getInstance() {
        if (singleton == null) {
            singleton = new AppsFlyerEventsManager();
        }
        return singleton;
    }

    /**
     * Ids already logged to AppsFlyer; this list is never cleared, so it grows by one for each
     * distinct event id.
     */
    private final ArrayList<String> loggedEventIds = new ArrayList<>();
    private final ArrayList<AppsFlyerEvent> pendingEvents = new ArrayList<>();
    /**
     * The event whose read report is awaited; while it is non-null, readNextEvent starts nothing
     * new.
     */
    private AppsFlyerEvent eventInProgress;

    public void onUserStateData(UserStateData userStateData) {
        if (userStateData.appsFlyerEvents == null) {
            return;
        }
        for (AppsFlyerEvent event : userStateData.appsFlyerEvents) {
            // Events are compared by eventId with the queue and the event in flight, so a user
            // state that arrives again while its events are pending adds no second copies. Ids
            // that were already logged are still queued, so their read report is retried.
            if (!isQueued(event)) {
                pendingEvents.add(event);
            }
        }
        // Starts work only when nothing is in flight; otherwise the running report's callback
        // picks up the queue.
        readNextEvent();
    }

    private boolean isQueued(AppsFlyerEvent event) {
        if (eventInProgress != null && eventInProgress.eventId.equals(event.eventId)) {
            return true;
        }
        for (AppsFlyerEvent pending : pendingEvents) {
            if (pending.eventId.equals(event.eventId)) {
                return true;
            }
        }
        return false;
    }

    private void readNextEvent() {
        if (eventInProgress != null || pendingEvents.isEmpty()) {
            return;
        }
        eventInProgress = pendingEvents.remove(0);
        if (!loggedEventIds.contains(eventInProgress.eventId)) {
            Log.d(getClass().getSimpleName(), "[APPSFLYER EVENT] log " + eventInProgress.eventType + " : " + eventInProgress.eventData);
            AppsFlyerLib.getInstance().logEvent(App.getInstance().getApplicationContext(), eventInProgress.eventType, eventInProgress.eventData);
            // The id is recorded before the server call, so a read report that later fails still
            // counts as logged.
            loggedEventIds.add(eventInProgress.eventId);
        }
        EUCApi.services().appsFlyerEvents.setAppsFlyerEventRead(eventInProgress);
    }

    public void onApiReadResponse(boolean read, AppsFlyerEvent event) {
        Log.d(getClass().getSimpleName(), "[APPSFLYER EVENT] read on server : " + event.eventId);
        eventInProgress = null;
        readNextEvent();
    }

    /**
     * The event is left for a later user state, which still lists it.
     */
    public void onApiReadError(String errorMessage, AppsFlyerEvent event) {
        Log.e(getClass().getSimpleName(), "[APPSFLYER EVENT] read failed for " + event.eventId + " : " + errorMessage);
        // Without a success nothing calls readNextEvent again, so the queue is cleared and filled
        // again by the next onUserStateData call.
        eventInProgress = null;
        pendingEvents.clear();
    }
}
