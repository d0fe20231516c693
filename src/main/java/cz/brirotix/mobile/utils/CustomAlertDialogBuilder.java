/*
 * Passes the context straight to AppCompat's AlertDialog.Builder and adds no behaviour of its own.
 */
package cz.brirotix.mobile.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's alert dialog builder.
 */
public class CustomAlertDialogBuilder extends AlertDialog.Builder {

    public CustomAlertDialogBuilder(Context context) {
        super(context);
    }
}
