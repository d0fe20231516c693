/*
 * Runs a Callable on a shared cached thread pool and hands its outcome to a Callback on the main
 * looper's thread. A non-null result goes to onResponse. A null result, or any thrown Exception
 * turned into its toString text, goes to onError.
 */
package cz.brirotix.mobile.apiServiceClasses.apiClasses;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a request off the main thread and answers on the main thread: onResponse with the result,
 * onError when the request returned null or threw.
 */
public class ApiExecutor {

    /**
     * Static, so every ApiExecutor instance shares one pool; a cached pool makes new threads as
     * needed, so concurrent requests do not queue behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public interface Callback<T> {
        void onResponse(T result);
        void onError(String errorMessage);
    }

    public <T> void executeAsync(final Callable<T> callable, final Callback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                String error = null;
                try {
                    result = callable.call();
                    // A null result is turned into an error, so onResponse never receives null.
                    if (result == null) {
                        error = "no response";
                    }
                } catch (Exception e) {
                    error = e.toString();
                }
                // The outcome is copied into final locals so the posted Runnable can capture it;
                // errorMessage stays null only when call() returned a non-null value without
                // throwing.
                final T response = result;
                final String errorMessage = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (errorMessage == null) {
                            callback.onResponse(response);
                        } else {
                            callback.onError(errorMessage);
                        }
                    }
                });
            }
        });
    }
}
