package cz.brirotix.mobile;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The host's default handler for uncaught exceptions, which Android has and a plain JVM lacks:
 * without it Crashlytics ends the JVM when an SDK's worker thread dies here (AppsFlyer's does,
 * for classes it expects from the Android host). It logs the exception instead.
 */
public class HostThreads extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("[host] uncaught in " + thread.getName() + ": " + e);
            e.printStackTrace();
        });
    }
}
