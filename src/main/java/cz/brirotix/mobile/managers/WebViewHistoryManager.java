/*
 * Keeps an in-memory list of visited URLs for one web view, oldest first and newest last, and lets
 * callers step back through it. Only addHistoryUrl inserts, and it moves a repeated URL to the
 * end, so each URL appears at most once. getAndClearHistoryUrl drops the newest entry and then
 * walks back past entries outside the current endpoint. isAvailableHistoryUrl reports whether such
 * a step back has an entry to land on.
 */
package cz.brirotix.mobile.managers;

import android.net.Uri;

import cz.brirotix.mobile.endpoindSelector.dataManagers.EndpointsDataManager;
import cz.brirotix.mobile.utils.Log;

import java.util.ArrayList;

public class WebViewHistoryManager {
    String logTag;
    ArrayList<String> urlHistoryHolder = new ArrayList<>();

    public WebViewHistoryManager(String logTag) {
        // The trailing space separates the caller's tag from the message text in every log line.
        this.logTag = logTag+" ";
    }

    public void addHistoryUrl(String url, String requester) {
        Log.d(this.getClass().getSimpleName(), logTag + "addHistoryUrl request start - actor : " + requester + " | url : " + url);
        debugPrint("before addHistoryUrl(" + url + ")");
        try {
            // URLs without a host, such as a relative path, are not recorded; a parse failure is
            // treated the same way by the catch below.
            if (Uri.parse(url).getHost() == null) {
                Log.e(this.getClass().getSimpleName(), logTag + "[IGNORE] addHistoryUrl ignore url : " + url);
                return;
            }
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), logTag + "[IGNORE] addHistoryUrl ignore url : " + url);
            return;
        }
        // remove(Object) drops the first equal element. Duplicates never get in, so this is the
        // only copy, and re-adding it moves the URL to the newest position.
        if (urlHistoryHolder.contains(url)) {
            Log.i(this.getClass().getSimpleName(), logTag + "[#A] addHistoryUrl removing " + url);
             urlHistoryHolder.remove(url);
        }
        Log.i(this.getClass().getSimpleName(), logTag + "[#B] addHistoryUrl adding " + url);
        urlHistoryHolder.add(url);
        debugPrint("after addHistoryUrl(" + url + ")");
    }

    public String getHistoryUrl() {
        try {
            // On an empty list the index is -1 and get throws, which the catch turns into a null
            // return.
            String url = urlHistoryHolder.get(getLasthHistoryUrlIndex());
            Log.i(this.getClass().getSimpleName(), logTag + "getHistoryUrl returning " + url);
            return url;
        } catch (Exception ignore) {
        }
        Log.i(this.getClass().getSimpleName(), logTag + "getHistoryUrl returning null");
        return null;
    }

    public void removeLast() {
        if (urlHistoryHolder.size() > 0) {
            urlHistoryHolder.remove(urlHistoryHolder.size() - 1);
        }
    }

    public void removeLast(String urlRequest) {
        debugPrint("before removeLast(" + urlRequest + ")");
        try {
            // lastIndexOf returns an int, so the index overload of remove is chosen. When the URL
            // is absent the index is -1, remove throws, and the call leaves the list unchanged.
            urlHistoryHolder.remove(urlHistoryHolder.lastIndexOf(urlRequest));
        } catch (Exception ignore) {
        }
        debugPrint("after removeLast(" + urlRequest + ")");
    }

    public String getAndClearHistoryUrl() {
        try {
            // Example with E as the endpoint URL: [E/home, E/list, other/page, E/detail] drops
            // E/detail, then drops other/page because it lacks E, and returns E/list, leaving
            // [E/home, E/list]. An empty list makes get(-1) throw, so the result is null.
            if (getHistorySize() > 1) {
                urlHistoryHolder.remove(urlHistoryHolder.get(getLasthHistoryUrlIndex()));
            }
            String lastUrl;
            lastUrl = urlHistoryHolder.get(getLasthHistoryUrlIndex());
            while (!lastUrl.contains(EndpointsDataManager.getInstance().getEndpointUrl())) {
                // The walk stops with one entry left even if that entry is outside the endpoint,
                // and that entry is returned.
                if (getHistorySize() <= 1) {
                    break;
                } else {
                    if (getHistorySize() > 1) {
                        urlHistoryHolder.remove(urlHistoryHolder.get(getLasthHistoryUrlIndex()));
                    }
                    lastUrl = urlHistoryHolder.get(getLasthHistoryUrlIndex());
                }
            }

            Log.i(this.getClass().getSimpleName(), logTag + "getAndClearHistoryUrl returning " + lastUrl);
            return lastUrl;
        } catch (Exception ignore) {
        }
        Log.i(this.getClass().getSimpleName(), logTag + "getAndClearHistoryUrl returning null");
        return null;
    }

    private Integer getHistorySize() {
        return urlHistoryHolder.size();
    }

    private Integer getLasthHistoryUrlIndex() {
        return getHistorySize() - 1;
    }

    public Boolean isAvailableHistoryUrl(String requester) {
        // True only with two or more entries, which is the case in which getAndClearHistoryUrl can
        // drop the newest entry and still return another.
        Boolean returnValue = getHistorySize() > 1;
        Log.i(this.getClass().getSimpleName(), logTag + "isAvailableHistoryUrl returning " + returnValue + " for actor : " + requester);
        debugPrint("isAvailableHistoryUrl requested by " + requester);
        return returnValue;
    }


    public void debugPrint(String requester) {
        Log.d(this.getClass().getSimpleName(), logTag + "============ DEBUG PRINT START (size:"+getHistorySize()+") actor : " + requester + " ======");
        for (String url: urlHistoryHolder) {
            Log.d(this.getClass().getSimpleName(), logTag + "== DEBUG PRINT ITEM : " + url);
        }
        Log.d(this.getClass().getSimpleName(), logTag + "============ DEBUG PRINT FINISH (size:"+getHistorySize()+") actor : " + requester + " ======");
    }
}
