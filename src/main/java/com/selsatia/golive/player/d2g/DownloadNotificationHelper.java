/*
 * Builds download notifications on one channel. Each public builder goes through newBuilder, which
 * sets the icon, a title from a string resource and the tap intent, then adds the optional
 * message. The progress notice adds a bar, is marked ongoing and hides its timestamp. The
 * completed, failed and paused notices carry only the shared fields.
 */
package com.selsatia.golive.player.d2g;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.offline.Download;
import com.selsatia.golive.R;

import java.util.List;

/**
 * Builds the notifications of the download service: ongoing progress, and one-off completed,
 * failed and paused notices.
 */
public class DownloadNotificationHelper {

  private final Context context;
  private final String channelId;

  public DownloadNotificationHelper(Context context, String channelId) {
    // Keeps the application context rather than the caller's, so the helper holds no Activity;
    // newBuilder resolves the titles from it.
    this.context = context.getApplicationContext();
    this.channelId = channelId;
  }

  /**
   * Progress is the average over the running downloads; it is indeterminate while no running
   * download knows its percentage.
   */
  public Notification buildProgressNotification(
      int smallIcon, PendingIntent contentIntent, String message, List<Download> downloads) {
    // Example: A at 40%, B at 60%, C running with unknown percentage, D queued. Count is 3 and
    // total is 100, so progress is 33. C adds 0 to the total but still counts in the divisor.
    float totalPercentage = 0;
    int downloadTaskCount = 0;
    boolean allDownloadPercentagesUnknown = true;
    for (Download download : downloads) {
      // Queued, completed and other non-running states neither add to the total nor count in the
      // divisor.
      if (download.state != Download.STATE_DOWNLOADING) {
        continue;
      }
      downloadTaskCount++;
      float percentage = download.getPercentDownloaded();
      if (percentage != com.google.android.exoplayer2.C.PERCENTAGE_UNSET) {
        allDownloadPercentagesUnknown = false;
        totalPercentage += percentage;
      }
    }
    // An empty list, a list with nothing running, or only unknown percentages gives an
    // indeterminate bar. Checking the count first also keeps the division below from dividing by
    // zero.
    boolean indeterminate = downloadTaskCount == 0 || allDownloadPercentagesUnknown;
    // The cast truncates, so 99.9 shows as 99. The 0 to 100 scale matches the maximum set below.
    int progress = indeterminate ? 0 : (int) (totalPercentage / downloadTaskCount);
    return newBuilder(smallIcon, contentIntent, message, R.string.d2g_notification_downloading)
        .setProgress(100, progress, indeterminate)
        .setOngoing(true)
        .setShowWhen(false)
        .build();
  }

  public Notification buildDownloadCompletedNotification(
      int smallIcon, PendingIntent contentIntent, String message) {
    return newBuilder(smallIcon, contentIntent, message, R.string.d2g_notification_completed).build();
  }

  public Notification buildDownloadFailedNotification(
      int smallIcon, PendingIntent contentIntent, String message) {
    return newBuilder(smallIcon, contentIntent, message, R.string.d2g_notification_failed).build();
  }

  public Notification buildDownloadPausedNotification(
      int smallIcon, PendingIntent contentIntent, String message) {
    return newBuilder(smallIcon, contentIntent, message, R.string.d2g_notification_paused).build();
  }

  private NotificationCompat.Builder newBuilder(
      int smallIcon, PendingIntent contentIntent, String message, int titleStringId) {
    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(context, channelId)
            .setSmallIcon(smallIcon)
            .setContentTitle(context.getString(titleStringId))
            .setContentIntent(contentIntent);
    // With a null message the notice shows only its title: no text and no expanded style.
    if (message != null) {
      builder.setContentText(message).setStyle(new NotificationCompat.BigTextStyle().bigText(message));
    }
    return builder;
  }
}
