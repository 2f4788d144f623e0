/*
 * Handles Firebase Cloud Messaging pushes and token changes, turning them into system
 * notifications, in-app LiveData events or a reminder broadcast. onMessageReceived sends each
 * message down one path. Data with "no" posts a change Intent into the LiveData held in
 * broadcastIntentMap, and "p" does the same for reminders and also broadcasts to
 * NotificationReceiver. Other messages become notifications built by createBuilder on a channel
 * named after the brand key. Notifications built from data can carry up to two action buttons, a
 * tap target and a downloaded big picture, and each is posted under a random id.
 */
package app.norvator.tv.norvator.fcm

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.MutableLiveData
import app.di.module.AppPreferences
import app.di.module.BroadcastIntentMap
import app.di.ComponentHolder
import app.di.DrawableIds
import app.di.core.ClickTracker
import app.messaging.FcmTokenManager
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.models.listeners.Client
import app.norvator.tv.norvator.ds.models.program.UProgram
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.network.NotificationReceiver
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import zenvoto.ZenvotoHelper
import java.net.HttpURLConnection
import java.net.URL
import java.util.Random
import javax.inject.Inject
import theme.ColorRes2

@Suppress("DEPRECATION")
class MyFirebaseMessagingService : FirebaseMessagingService() {

    @Inject
    lateinit var zenvotoHelper: ZenvotoHelper

    @Inject
    lateinit var firebaseInitializer: FcmTokenManager

    @Inject
    lateinit var broadcastIntentMap: BroadcastIntentMap

    @Inject
    lateinit var sharedPreferenceHelper: AppPreferences

    /**
     * Injection runs at construction, before Firebase delivers any message or token, so the
     * lateinit fields are set in every callback.
     */
    init {
        ExApplication.diComponent.injectMessagingService(this)
    }

    /**
     * The id is the brand key after a fixed prefix; for example, key "abc" gives
     * "com.norvator.tv.abc". Creating a channel whose id already exists reuses it, so calling this
     * for every notification does not add channels.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannelId(notificationManager: NotificationManager): String {
        val fcmChannelName = ExApplication.appConfig.getBrandKey()
        val fcmChannelId = "com.norvator.tv.${fcmChannelName}"

        val channel = NotificationChannel(
            fcmChannelId,
            fcmChannelName,
            NotificationManager.IMPORTANCE_DEFAULT
        )
        notificationManager.createNotificationChannel(channel)
        return fcmChannelId
    }

    /**
     * Builds the notification from the data payload only. Button one is added before button two,
     * each only when its action-URL key exists, and a missing title or body key leaves that text
     * null.
     */
    private fun showNotification(data: Map<String, String>) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val builder = createBuilder(notificationManager)
            builder.setColor(ResourcesCompat.getColor(this.resources, ColorRes2.notificationColor, null))

            if (data.containsKey("buttonOneActionUrl")) {
                addActionButton(
                    builder,
                    data["buttonOneActionUrl"],
                    data["buttonOneTitle"]
                )
            }

            if (data.containsKey("buttonTwoActionUrl")) {
                addActionButton(
                    builder,
                    data["buttonTwoActionUrl"],
                    data["buttonTwoTitle"]
                )
            }

            if (data.containsKey("notificationActionUrl")) {
                addContentIntent(builder, data["notificationActionUrl"])
            }

            if (data.containsKey("imageUrl")) {
                showImageNotification(
                    builder,
                    data["imageUrl"],
                    data["title"],
                    data["body"],
                    notificationManager
                )
            } else {
                showSimpleNotification(
                    builder,
                    data["title"],
                    data["body"],
                    notificationManager
                )
            }
    }

    /**
     * All actions use request code 0 and the same target, so two buttons get separate
     * PendingIntents only when their URLs differ. The intent data takes part in PendingIntent
     * matching, so equal URLs share one PendingIntent.
     */
    private fun addActionButton(
        builder: NotificationCompat.Builder,
        actionUrl: String?,
        buttonTitle: String?
    ) {
        val actionIntent = Intent(this, SplashActivity::class.java)
        actionIntent.data = Uri.parse(actionUrl)
        actionIntent.putExtra("notificationAction", actionUrl)

        val pendingActionIntent =
            PendingIntent.getActivity(this, 0, actionIntent, ClickTracker.pendingIntentFlags(PendingIntent.FLAG_ONE_SHOT))
        val action =
            NotificationCompat.Action.Builder(DrawableIds.notificationIcon, buttonTitle, pendingActionIntent).build()

        builder.addAction(action)
    }

    /**
     * The notification is posted even when the download fails; the big-picture style then gets a
     * null bitmap.
     */
    private fun showImageNotification(builder: NotificationCompat.Builder,
                                      imageUrl: String?,
                                      title: String?,
                                      body: String?,
                                      m: NotificationManager
    ) {
        downloadBitmap(imageUrl) { bitmap ->
            builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
            showSimpleNotification(builder, title, body, m)
        }
    }

    /**
     * Uses the same request code and target as the buttons; flags are not part of matching, so a
     * tap URL equal to a button URL maps to that button's PendingIntent.
     */
    private fun addContentIntent(builder: NotificationCompat.Builder, notificationActionUrl: String?) {
        val actionIntent = Intent(this, SplashActivity::class.java)
        actionIntent.data = Uri.parse(notificationActionUrl)
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        actionIntent.putExtra("notificationAction", notificationActionUrl)

        val pendingIntent =
            PendingIntent.getActivity(this, 0, actionIntent, ClickTracker.pendingIntentFlags(PendingIntent.FLAG_ONE_SHOT))
        builder.setContentIntent(pendingIntent)
    }

    /**
     * Downloads and decodes on the calling thread, blocking it until the stream ends. A malformed
     * URL or a network error ends in give(null), and decodeStream itself returns null for data it
     * cannot decode. The connection is closed in finally either way.
     */
    private fun downloadBitmap(imageUrl: String?, onBitmapLoaded: Client<Bitmap?>) {
        try {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            val bitmap = try {
                connection.doInput = true
                connection.connect()
                connection.inputStream.use { input -> BitmapFactory.decodeStream(input) }
            } finally {
                connection.disconnect()
            }
            onBitmapLoaded.give(bitmap)
        } catch (e: Exception) {
            onBitmapLoaded.give(null)
        }
    }

    /**
     * Channels exist only from API 26; below that the empty id is passed, and the platform ignores
     * it.
     */
    private fun createBuilder(notificationManager: NotificationManager): NotificationCompat.Builder {
        val fcmChannelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannelId(notificationManager)
        } else {
            ""
        }

        return NotificationCompat.Builder(this, fcmChannelId)
    }

    /**
     * Prefers "dt", which has to be a decimal Long or toLong throws NumberFormatException. Without
     * "dt" the start time comes from "l", and with neither the result is 0, which
     * sendProgramReminderBroadcast treats as missing.
     */
    private fun parseStartTime(data: Map<*, *>): Long {
        return data["dt"]?.toString()?.toLong() ?: data["l"]?.let {
            // crack locId for start time
            UProgram.crackLocIdForStartTime(it.toString())
        } ?: 0L
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // The order matters: the component holder may consume the message first. Next, push can be
        // disabled. Then any "ems" key sends the message to Zenvoto. Only after that are "no",
        // then "p", then foreground or empty data checked.
        if (ComponentHolder.getInstance().handleMessage(message)) return

        val data = message.data

        // With this flag off, only messages the component holder took are handled; all others,
        // including the "ems" case, are dropped.
        if (!ExApplication.appConfig.isFeatureM7Fcm()) return

        val isAppInForeground = isAppInForeground()

        // Any key starting with "ems" sends the whole message to zenvotoHelper, even when "no" or
        // "p" is also present.
        if (data.keys.any { key -> key.startsWith("ems") }) {
            zenvotoHelper.onMessageReceived(message)
            return
        }

        when {

            data.containsKey("no") -> {
                handleNotificationType(data)
            }

            data.containsKey("p") -> {
                handleReminderData(data)
            }

            // Uses the notification payload's title and body rather than data fields; a null
            // notification leaves both null.
            isAppInForeground || data.isEmpty() -> {
                showDefaultNotification(message.notification)
            }

            else -> { // from background
                // Reached only in the background with non-empty data that has neither "no" nor
                // "p".
                showNotification(data)
            }

        }
    }

    /**
     * The LiveData event is posted every time, but the broadcast goes out only when all reminder
     * fields are present.
     */
    private fun handleReminderData(data: Map<String, String>) {
        notifyReminder()
        sendProgramReminderBroadcast(data)
    }

    /**
     * Any other "no" value is ignored and shows nothing.
     */
    private fun handleNotificationType(data: Map<String, String>) {
        when (data["no"]) {
            "product" -> notifyEntitlementsChanged()
            "pnm" -> notifyPickMixChanged()
            "fave" -> notifyFavoritesChanged()
            "session" -> notifySessionChanged()
        }
    }

    private fun isAppInForeground(): Boolean {
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // A null process list counts as background.
        val runningProcesses = activityManager.runningAppProcesses

        // Returns true as soon as a running process named after this package is in the foreground.
        runningProcesses?.forEach { info ->
            if (info.processName == packageName &&
                info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true
            }
        }

        return false
    }

    private fun showSimpleNotification(
        builder: NotificationCompat.Builder,
        title: String?,
        body: String?,
        notificationManager: NotificationManager
    ) {
        val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // Ids run from 0 to 59999, so notifications normally stack; a repeated id replaces the
        // earlier notification.
        val id = Random().nextInt(60000)

        builder.setSmallIcon(DrawableIds.notificationIcon)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setSound(notificationSound)

        notificationManager.notify(id, builder.build())
    }

    /**
     * A random request code makes each default notification's PendingIntent distinct even though
     * the intents are identical, unless the random value repeats.
     */
    private fun showDefaultNotification(notification: RemoteMessage.Notification?) {
        val intent = Intent(this, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

        val pendingIntent =
            PendingIntent.getActivity(this, Random().nextInt(), intent, ClickTracker.pendingIntentFlags(PendingIntent.FLAG_ONE_SHOT))

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val builder = createBuilder(notificationManager)
        builder.setContentIntent(pendingIntent)

        showSimpleNotification(builder, notification?.title, notification?.body, notificationManager)
    }

    /**
     * Broadcasts explicitly to NotificationReceiver only when the "l", "ch" and "p" values are
     * non-empty and the start time is non-zero; otherwise nothing is sent. The channel id and name
     * are built the same way as in createChannelId and have to match it.
     */
    private fun sendProgramReminderBroadcast(data: Map<*, *>) {
        val locId = data["l"]?.toString() ?: ""
        val fcmChannelName = ExApplication.appConfig.getBrandKey()
        val fcmChannelId = "com.norvator.tv.${fcmChannelName}"
        val channel = data["ch"]?.toString() ?: ""
        val pName = data["p"]?.toString() ?: ""
        val pUnixStartTime = parseStartTime(data)

        if (locId.isNotEmpty() && channel.isNotEmpty() && pName.isNotEmpty() && pUnixStartTime != 0L) {

            val mIntent = Intent(this, NotificationReceiver::class.java)

            mIntent.setPackage(packageName)
            mIntent.putExtra("channelName", channel)
            mIntent.putExtra("programStartTime", parseStartTime(data))
            mIntent.putExtra("programName", pName)
            mIntent.putExtra("programLocId", locId)
            mIntent.putExtra("fcm_channel_id", fcmChannelId)
            mIntent.putExtra("fcm_channel_name", fcmChannelName)

            sendBroadcast(mIntent)
        }
    }

    /**
     * Each notify method posts a fresh Intent into the LiveData registered under its action name;
     * a missing entry makes the call do nothing. postValue delivers on the main thread and keeps
     * only the latest of several posts made before delivery.
     */
    @Suppress("UNCHECKED_CAST")
    private fun notifyEntitlementsChanged() {
        val intent = Intent("entitlementsChanged")
        val liveData =
            broadcastIntentMap.map["entitlementsChanged"] as MutableLiveData<Intent>?
        liveData?.postValue(intent)
    }

    @Suppress("UNCHECKED_CAST")
    private fun notifyFavoritesChanged() {
        val intent = Intent("favoritesChanged")
        // Only the favorites intent has its package set.
        intent.setPackage(packageName)

        val liveData =
            broadcastIntentMap.map["favoritesChanged"] as MutableLiveData<Intent>?
        liveData?.postValue(intent)
    }

    @Suppress("UNCHECKED_CAST")
    private fun notifyPickMixChanged() {
        val intent = Intent("pickMixChanged")
        val liveData =
            broadcastIntentMap.map["pickMixChanged"] as MutableLiveData<Intent>?
        liveData?.postValue(intent)
    }

    @Suppress("UNCHECKED_CAST")
    private fun notifyReminder() {
        val intent = Intent("app.norvator.tv.online.Reminder")
        val liveData = broadcastIntentMap.map["app.norvator.tv.online.Reminder"] as MutableLiveData<Intent>?
        liveData?.postValue(intent)
    }

    @Suppress("UNCHECKED_CAST")
    private fun notifySessionChanged() {
        val intent = Intent("sessionChanged")
        val liveData =
            broadcastIntentMap.map["sessionChanged"] as MutableLiveData<Intent>?
        liveData?.postValue(intent)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Background sync is turned off before the new token is handed to Zenvoto and refreshed.
        sharedPreferenceHelper.isGcmTokenRegistered = false
        zenvotoHelper.setPushToken(token)
        firebaseInitializer.refreshToken()
    }

    companion object
}
