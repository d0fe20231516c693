/*
 * Turns incoming Firebase Cloud Messaging traffic into system notifications and keeps the stored
 * push token current. A data message is first recorded as a NOTIFICATION_RECEIVED device event,
 * then passed to showMessageInNotificationCenter, which asks the message center to download,
 * builds a big-text notification and posts it under the message's numeric id. Both the
 * notification id and the PendingIntent request code come from the "id" data field, so it must
 * parse as an int. Tapping the notification opens LoadingAndLoginActivity with the id and action
 * URL as extras. A new token is saved in AppData and broadcast on the EventBus.
 */
package cz.brirotix.mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cz.brirotix.mobile.activities.LoadingAndLoginActivity;
import cz.brirotix.mobile.apiServiceClasses.EUCApi;
import cz.brirotix.mobile.application.App;
import cz.brirotix.mobile.events.OnPnTokenEvent;
import cz.brirotix.mobile.managers.AppData;
import cz.brirotix.mobile.managers.deviceEventsManager.DeviceEventsManager;
import cz.brirotix.mobile.managers.deviceEventsManager.model.DeviceEvent;
import cz.brirotix.mobile.managers.deviceEventsManager.model.EventData;
import cz.brirotix.mobile.managers.deviceEventsManager.model.EventType;
import cz.brirotix.mobile.utils.Log;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Used as the channel id on Android O and later, where the channel is created on demand; older
     * versions ignore it.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "MOJE_EUC_NOTIFICATION_CHANNEL_ID";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(getClass().getSimpleName(), "[<<< FCM <<< ] Received message");

        // Only data payloads are handled; a message with just a notification block falls through
        // to the error log.
        if (remoteMessage.getData().size() > 0) {
            Log.d(getClass().getSimpleName(), "RECEIVED DATA MESSAGE : " + remoteMessage.getData().toString());

            try {
                // Integer.valueOf runs before addDeviceEvent, so a missing or non-numeric "id"
                // throws NumberFormatException here; the catch below then skips both the event and
                // the notification. The timestamp is in whole seconds, so 1,700,000,000,123 ms
                // becomes 1,700,000,000.
                DeviceEventsManager.getInstance().addDeviceEvent(new DeviceEvent(AppData.getInstance().getPnToken(),
                        AppData.getInstance().getDeviceUID(),
                        (int) (Calendar.getInstance().getTimeInMillis() / 1000),
                        EventType.NOTIFICATION_RECEIVED,
                        new EventData(Integer.valueOf(remoteMessage.getData().get("id")), null)));


                showMessageInNotificationCenter(
                        this,
                        remoteMessage.getData().get("id"),
                        remoteMessage.getData().get("actionUrl"),
                        remoteMessage.getData().get("title"),
                        remoteMessage.getData().get("message"),
                        remoteMessage
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (remoteMessage.getNotification() != null) {
            Log.e(getClass().getSimpleName(), "RECEIVED NOTIFICATION MESSAGE : \n" +
                    "\n" + remoteMessage.getNotification().toString() +
                    "\n\n" + " but notification message is not supported in app. Backend must migrate to data messages!");
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        Log.d(getClass().getSimpleName(), "PnToken ... new FCM token - " + token);
        // Stored before the event is posted so subscribers that read AppData see the new token.
        AppData.getInstance().setPnToken(token);

        EventBus.getDefault().post(new OnPnTokenEvent(token));
        super.onNewToken(token);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Clears the stored token whenever any receiver is unregistered through this service, then
        // defers to the platform.
        AppData.getInstance().removeDeviceToken();

        super.unregisterReceiver(receiver);
    }

    /**
     * The id string must parse as an int; otherwise the exception propagates to the catch in
     * onMessageReceived after the download request has already gone out.
     */
    private void showMessageInNotificationCenter(final Context context,
                                                 final String notificationId,
                                                 final String actionUrl,
                                                 final String title,
                                                 final String text,
                                                 final RemoteMessage remoteMessage) {
        try {
            // Any failure of the download is ignored so the notification is still shown.
            EUCApi.services().messageCenter.download("MyFirebaseMessagingService");
        } catch (Exception ex) {
            // do nothing
        }

        Log.d(getClass().getSimpleName(), "DATA PRINT : " + remoteMessage.getData().toString());

        // Decodes the launcher icon again on every message for use as the large icon.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // Big-text style lets the full message show when expanded; the same text is also the
        // collapsed content text and the summary line.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(text);

        style.setBigContentTitle(title);
        style.setSummaryText(text);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(getClass().getSimpleName(), "NOTIFICATION CASE 1");

            CharSequence channelName = "mojeEUC zprávy";

            Intent intent = new Intent(this, LoadingAndLoginActivity.class);
            // NEW_TASK plus CLEAR_TASK starts the login activity in a fresh task, dropping any
            // existing activities of that task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(LoadingAndLoginActivity.ON_NOTIFICATION_INTERACTION, true);
            intent.putExtra(LoadingAndLoginActivity.NOTIFICATION_EXTRAS_NOTIFICATIONID, notificationId);
            intent.putExtra(LoadingAndLoginActivity.NOTIFICATION_EXTRAS_ACTIONURL, actionUrl);
            intent.putExtra(LoadingAndLoginActivity.NOTIFICATION_EXTRAS_DEBUG, "Data notification received with CASE 1");

            // Creating a channel that already exists does not change its importance, so calling
            // this for every message is needed only the first time.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Kanál oznámení z mojeEUC.");
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

            // Using the message id as the request code keeps one PendingIntent per id;
            // FLAG_UPDATE_CURRENT replaces the extras when the same id arrives again.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.valueOf(notificationId), intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);


            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_stat_euc)
                    .setLargeIcon(bitmap)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setStyle(style)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            // Posting with the message id means a later message with the same id replaces the
            // shown notification instead of adding a new one.
            notificationManagerCompat.notify(Integer.parseInt(notificationId), builder.build());
        } else {
            Log.d(getClass().getSimpleName(), "NOTIFICATION CASE 2");

            // Below O, sound is the only default and priority alone decides how prominently the
            // notification appears.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setSmallIcon(R.mipmap.ic_stat_euc)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setLargeIcon(bitmap)
                    .setContentText(text);

            mBuilder.setStyle(style);
            mBuilder.setPriority(Notification.PRIORITY_MAX);

            Intent resultIntent = new Intent(context, LoadingAndLoginActivity.class);
            // Carries the same extras as the O branch so the activity handles taps from either
            // path alike.
            resultIntent.putExtra(LoadingAndLoginActivity.ON_NOTIFICATION_INTERACTION, true);
            resultIntent.putExtra(LoadingAndLoginActivity.NOTIFICATION_EXTRAS_NOTIFICATIONID, notificationId);
            resultIntent.putExtra(LoadingAndLoginActivity.NOTIFICATION_EXTRAS_ACTIONURL, actionUrl);
            resultIntent.putExtra(LoadingAndLoginActivity.NOTIFICATION_EXTRAS_DEBUG, "Data notification received with CASE 2");

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(LoadingAndLoginActivity.class);
            stackBuilder.addNextIntent(resultIntent);

            // The intent is wrapped directly, with the same id-based request code and flags as the
            // O branch.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, Integer.valueOf(notificationId), resultIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);


            // As above, the numeric id doubles as the notification id, so repeats with one id
            // overwrite each other.
            mNotificationManager.notify(Integer.parseInt(notificationId), mBuilder.build());
        }
    }
}
