/*
 * Re-schedules every EPG reminder stored in the database. On creation under Android O and later it
 * runs as a foreground service with a silent notification on the "reminders_channel" channel.
 * IntentService then calls onHandleIntent on its worker thread. That call reads all stored channel
 * and program pairs synchronously, builds a reminder broadcast intent for each pair, and schedules
 * it at the program's start time.
 */
package com.selsatia.golive.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;

import com.selsatia.golive.R;
import com.selsatia.golive.data.db.epg.DbEpgHelper;
import com.selsatia.golive.model.Pair;
import com.selsatia.golive.ui.epg.model.EpgItemChannel;
import com.selsatia.golive.ui.epg.model.EpgItemProgram;
import com.selsatia.golive.utils.EpgReminderManager;
import com.selsatia.golive.utils.Log;
import com.selsatia.golive.utils.NotificationHelper;

import java.util.List;

/**
 * An {@link IntentService} that re-schedules all EPG reminders stored in the database.
 */
public class RestoreEpgRemindersService extends IntentService {

    private static final String TAG = RestoreEpgRemindersService.class.getSimpleName();

    /**
     * Id of the foreground notification posted in onCreate.
     */
    private final int NOTIFICATION_ID = 2;

    public RestoreEpgRemindersService() {
        super("RestoreEpgRemindersService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        restoreEpgReminders();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android O and later limit services running in the background, so the service runs in the
        // foreground while it restores; below O it runs as a plain background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "#onCreate() start service foreground");
            Notification notification = new NotificationHelper(getApplicationContext())
                    .createNotification(
                            getString(R.string.app_name),
                            "Restoring data...",
                            "reminders_channel"
                    ).setSound(null).build();
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private void restoreEpgReminders() {
        Log.d(TAG, "#restoreEpgReminders() is called");
        final DbEpgHelper dbEpgHelper = DbEpgHelper.getInstance(getApplicationContext());
        // The blocking read is acceptable here because it runs on the IntentService worker thread,
        // not the main thread; an empty list schedules nothing.
        List<Pair<EpgItemChannel, EpgItemProgram>> readyReminders = dbEpgHelper.getAllRemindersSync();
        final EpgReminderManager epgReminderManager = new EpgReminderManager();

        for (Pair<EpgItemChannel, EpgItemProgram> pair : readyReminders) {
            EpgItemChannel channel = pair.first;
            EpgItemProgram program = pair.second;

            Intent broadcastIntent = epgReminderManager.createReminderBroadcastIntent(getApplicationContext(), channel, program);
            // Each reminder is scheduled for the program's start time in milliseconds, so it fires
            // when the program begins.
            epgReminderManager.setReminder(getApplicationContext(), broadcastIntent, program.getStartMillis());
        }
    }
}
