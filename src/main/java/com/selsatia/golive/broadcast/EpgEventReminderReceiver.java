/*
 * Turns a fired EPG reminder broadcast into a user notification. onReceive checks the live
 * feature, the action and the reminder data, then builds the notification in getNotification. The
 * notification's content intent targets PendingPlaybackBroadcast with the same data uri, so a tap
 * continues into playback routing there. Each posted notification gets a fresh id from Settings.
 */
package com.selsatia.golive.broadcast;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selsatia.golive.R;
import com.selsatia.golive.data.FeatureConfig;
import com.selsatia.golive.data.Settings;
import com.selsatia.golive.utils.EpgReminderManager;
import com.selsatia.golive.utils.Log;
import com.selsatia.golive.utils.NotificationHelper;

public class EpgEventReminderReceiver extends BroadcastReceiver {

    private static final String TAG = EpgEventReminderReceiver.class.getSimpleName();

    private NotificationHelper helper;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Reminder intent received");
        if (!FeatureConfig.isFeatureLiveEnabled()) {
            return;
        }

        // A wrong action throws rather than returning, but only after the live-feature check, so
        // with the feature off any intent is ignored.
        if (!intent.getAction().equals("com.selsatia.golive.ACTION_FIRE_EVENT_REMINDER")) {
            throw new IllegalArgumentException("EpgEventReminderReceiver received intent with inappropriate action.");
        }

        // Data that fails the reminder format check is logged and dropped without a notification.
        if (!EpgReminderManager.isValidReminderIntentData(intent.getData())) {
            Log.w(TAG, "Intent received from other application.");
            return;
        }

        // getNotification reads this field, so the helper has to exist before that call.
        helper = new NotificationHelper(context);
        Notification notification = getNotification(context, intent.getData(), intent.getExtras());
        if (notification != null) {
            int notificationId = Settings.getInstance(context).incrementAndGetNotificationId();
            helper.notify(notificationId, notification);
        }
    }

    protected Notification getNotification(Context context, Uri uri, Bundle extras) {
        if (!EpgReminderManager.isValidReminderIntentExtra(extras)) {
            Log.e(TAG, "Intent contains a bad extras: null or empty");
            return null;
        }

        Intent intent = PendingPlaybackBroadcast.getIntent(context, uri);
        // The request code comes from the current time truncated to int, so two reminders for the
        // same uri still get separate PendingIntents.
        PendingIntent contentIntent = PendingIntent.getBroadcast(
                context,
                (int) System.currentTimeMillis(),
                intent,
                0
        );

        String title = EpgReminderManager.getTitleFromIntentExtra(extras);
        String text = context.getString(R.string.notification_reminder_message);

        Log.d(TAG, "Reminder notification title: " + title);

        return helper.createNotification(title, text, "reminders_channel")
                .setContentIntent(contentIntent)
                .build();
    }
}
