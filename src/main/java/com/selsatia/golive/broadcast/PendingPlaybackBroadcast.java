/*
 * Handles the tap on a reminder notification and routes the user to the right screen for the
 * reminded program. onReceive reads the channel id and program start and end times from the
 * intent's data uri, plus the login and channel-cache state, and passes them to showRightScreen.
 * That picks one of three paths: login when the user is not authorized or has no unexpired
 * channels, a catchup screen when the program has already ended, or immediate live playback
 * otherwise. getIntent builds the intent that EpgEventReminderReceiver wraps in its content
 * PendingIntent.
 */
package com.selsatia.golive.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selsatia.golive.App;
import com.selsatia.golive.LoginActivity;
import com.selsatia.golive.NotificationProgressBarActivity;
import com.selsatia.golive.data.DataManager;
import com.selsatia.golive.data.FeatureConfig;
import com.selsatia.golive.utils.EpgReminderManager;
import com.selsatia.golive.utils.Log;
import com.selsatia.golive.utils.PlayEventHelper;

public class PendingPlaybackBroadcast extends BroadcastReceiver {

    public static final String EXTRA_TAG_CHANNEL_ID = "EXTRA_TAG_CHANNEL_ID";
    private static final String TAG = PendingPlaybackBroadcast.class.getName();

    /**
     * Explicit intent to this receiver; the uri alone carries everything onReceive needs, no
     * extras are set.
     */
    public static Intent getIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, PendingPlaybackBroadcast.class);
        intent.setData(uri);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!FeatureConfig.isFeatureLiveEnabled()) {
            return;
        }

        String channelId = EpgReminderManager.getChannelId(intent.getData());
        // The application context, not the receiver's, is used for every later lookup and activity
        // start.
        Context appContext = App.getContext();
        boolean isAuthorized = DataManager.getInstance(appContext).isAuthorized();
        boolean isChannelsHasValue = DataManager.getInstance(appContext).containUnexpiredChannels();
        long startProgramTime = EpgReminderManager.getStartEventTime(intent.getData());
        long endProgramTime = EpgReminderManager.getEndEventTime(intent.getData());

        Log.d(TAG, "onReceive called, uri=" + intent.getData().toString() + " isAuthorized=" + isAuthorized + " containChannels=" + isChannelsHasValue);

        showRightScreen(appContext, channelId, startProgramTime, endProgramTime, isAuthorized, isChannelsHasValue);
    }

    /**
     * These steps are package-private and the clock is read through getCurrentTime, so a subclass
     * in this package can replace any of them.
     */
    void showRightScreen(Context appContext, String channelId, long startProgramTime, long endProgramTime, boolean isAuthorized, boolean isChannelsHasValue) {
        if (isAuthorized && isChannelsHasValue) {
            // catchup status
            if (getCurrentTime() > endProgramTime) {
                handleCatchupEvent(appContext, channelId, startProgramTime, endProgramTime);
            } else {
                // start program event
                startLiveEvent(appContext, channelId);
            }
        } else {
            transferToLogin(appContext, channelId, startProgramTime, endProgramTime);
        }
    }

    void transferToLogin(Context appContext, String channelId, long startProgramTime, long endProgramTime) {
        Log.d(TAG, "#transferToLogin called");

        // The same play uri is built here and for catchup, so the login screen receives the
        // program to play.
        Uri uri = PlayEventHelper.buildPlayUri(channelId, startProgramTime, endProgramTime);

        Intent mainActivityIntent = new Intent(appContext, LoginActivity.class);
        mainActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainActivityIntent.setAction(Intent.ACTION_MAIN);

        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TASK also drops
        // the app's existing task so login starts on an empty stack.
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainActivityIntent.setData(uri);

        appContext.startActivity(mainActivityIntent);
    }

    void handleCatchupEvent(Context appContext, String channelId, long startProgramTime, long endProgramTime) {
        Log.d(TAG, "#handleCatchupEvent called");
        Uri uri = PlayEventHelper.buildPlayUri(channelId, startProgramTime, endProgramTime);

        Intent mainActivityIntent = new Intent(appContext, NotificationProgressBarActivity.class);
        // Unlike the login path, the app's existing task is not cleared here.
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainActivityIntent.setData(uri);

        appContext.startActivity(mainActivityIntent);
    }

    void startLiveEvent(Context appContext, String channelId) {
        Log.d(TAG, "#startLiveEvent called");
        PlayEventHelper.startLiveEvent(appContext, channelId);
    }

    long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
