/*
 * Builds and posts one notification per broadcast from its string extras, creating the
 * notification channel first on Android O and later. A broadcast missing the channel name,
 * programme name or channel id posts nothing.
 */
package app.norvator.tv.norvator.network

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import app.network.DeepLinkBuilder
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.splash.SplashActivity
import javax.inject.Inject

/**
 * Shows the programme reminder a push message announced; tapping it opens the reminder's channel
 * through the app's deep link, which SplashActivity takes.
 */
class NotificationReceiver : BroadcastReceiver() {

    @Inject
    lateinit var deepLinkBuilder: DeepLinkBuilder

    override fun onReceive(context: Context, intent: Intent) {
        // Injection must come first, because the deep link builder is lateinit and is read below.
        ExApplication.getComponent().injectNotificationReceiver(this)
        val channelName = intent.getStringExtra("channelName") ?: return
        val programName = intent.getStringExtra("programName") ?: return
        val channelId = intent.getStringExtra("fcm_channel_id") ?: return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Recreating an existing channel only updates its name; the name falls back to the
            // channel id when "fcm_channel_name" is absent.
            manager.createNotificationChannel(
                NotificationChannel(channelId, intent.getStringExtra("fcm_channel_name") ?: channelId, NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val open = Intent(Intent.ACTION_VIEW, deepLinkBuilder.buildReminderUri(channelName), context, SplashActivity::class.java)
        // The pending intent's request code is the channel name's hash, so reminders for one
        // channel reuse one pending intent while different channels keep separate ones.
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(programName)
            .setContentText(channelName)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, channelName.hashCode(), open, PendingIntent.FLAG_IMMUTABLE))
            .build()
        // The notification id is the hash of "programLocId", so a second reminder for the same
        // programme replaces the first; a missing extra hashes to 0, and all such reminders
        // replace each other.
        manager.notify(intent.getStringExtra("programLocId").hashCode(), notification)
    }
}
