package cz.brirotix.mobile.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The app's log: every line goes to android.util.Log under the given tag.
 */
public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    /**
     * Logs the message as an error and reports it to Firebase Crashlytics as a non-fatal.
     */
    public static void reportErrorToFirebase(String message) {
        e("Log", message);
        try {
            FirebaseCrashlytics.getInstance().recordException(new Exception(message));
        } catch (Exception e) {
            e("Log", "[CRASHLYTICS] report failed : " + e.toString());
        }
    }
}
