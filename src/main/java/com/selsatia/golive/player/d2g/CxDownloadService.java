/*
 * Runs the media download service on top of the ExoPlayer DownloadService, sharing the
 * DownloadManager and DownloadTracker that the application's D2gFactory builds. Each foreground
 * notification refresh also checks free storage and stops a running download through the tracker
 * when its remaining bytes would not fit. onDownloadChanged writes each state to the local
 * database through DbManager and posts notifications for completed, failed and stopped downloads,
 * keeping one fixed-id notification for a paused download.
 */
package com.selsatia.golive.player.d2g;

import android.app.Notification;

import com.selsatia.golive.App;
import com.selsatia.golive.R;
import com.selsatia.golive.utils.Log;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.scheduler.Scheduler;
import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

/**
 * A service for downloading media.
 */
public class CxDownloadService extends DownloadService {

  private static final String TAG = "CxDownloadService";

  private static final int JOB_ID = 132;
  private static final int FOREGROUND_NOTIFICATION_ID = 110;
  private static final int PAUSED_NOTIFICATION_ID = 1;
  private static final String CHANNEL_ID = "download_channel";
  /**
   * Holds the id for the next completed or failed notification. It grows by one with each post so
   * every notification stays visible on its own, and it is reset to 111 whenever the service is
   * constructed.
   */
  private static       int nextNotificationId     = PAUSED_NOTIFICATION_ID + 110;

  private DownloadNotificationHelper notificationHelper;
  private DbManager                  dbManager;
  private DownloadTracker            downloadTracker;

  public CxDownloadService() {
    super(
        FOREGROUND_NOTIFICATION_ID,
        DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
        CHANNEL_ID,
        R.string.vod_info_d2g_download,
        0);
    nextNotificationId = PAUSED_NOTIFICATION_ID + 110;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    notificationHelper = new DownloadNotificationHelper(this, CHANNEL_ID);
    dbManager = new DbManager(this);
    downloadTracker = ((App) getApplication()).getD2gFactory().getDownloadTracker();
  }

  @Override
  protected DownloadManager getDownloadManager() {
    return ((App) getApplication()).getD2gFactory().getDownloadManager();
  }

  @Override
  protected Scheduler getScheduler() {
    // PlatformScheduler relies on JobScheduler, which exists from API 21 on; returning null leaves
    // the service without a scheduler on older devices.
    return Util.SDK_INT >= 21 ? new PlatformScheduler(this, JOB_ID) : null;
  }

  @Override
  protected Notification getForegroundNotification(List<Download> downloads) {
    // Runs on every foreground notification update, so the space check repeats as downloads
    // progress.
    checkAvailableSpace(downloads);
    return notificationHelper.buildProgressNotification(
        R.drawable.ic_vod_download, null, null, downloads);
  }

  private void checkAvailableSpace(List<Download> downloads) {
    for (Download download : downloads) {
      Log.d(TAG, "Remaining VOD size to download: "
          + (download.getBytesDownloaded() / (download.getPercentDownloaded() / 100) - download.getBytesDownloaded()) / 1e6f
          + " MB; free space: " + downloadTracker.getFreeSpace() / 1_000_000 + " MB");
      // Estimates the full size from progress so far. For example, 250 MB downloaded at 25 percent
      // gives 250 / 0.25 = 1000 MB in total, which leaves 750 MB that must fit into free space.
      long vodSize=(long)(download.getBytesDownloaded() / (download.getPercentDownloaded() / 100f));
      // Only active downloads with some progress are checked, because the size estimate needs a
      // non-zero percentage.
      if (download.state == Download.STATE_DOWNLOADING && download.getPercentDownloaded() > 0
          && (vodSize - download.getBytesDownloaded() > downloadTracker.getFreeSpace())) {
        Log.w(TAG, "Not enough space to download vod: " + download.request.id);
        // stop reason 2: not enough space
        downloadTracker.stopDownload(download.request.id, 2);
      }
    }
  }

  @Override
  protected void onDownloadChanged(Download download) {
    Log.d(TAG, "onDownloadChanged[contentId=" + Util.fromUtf8Bytes(download.request.data)
        + "; state=" + download.state + "]");
    Notification notification;
    // The database state is written before any notification is chosen, including for states that
    // post no notification.
    dbManager.updateState(download.request.id, download.state);
    if (download.state == Download.STATE_COMPLETED) {
      notification =
          notificationHelper.buildDownloadCompletedNotification(
              R.drawable.ic_vod_download_complete_check_mark,
              null,
              Util.fromUtf8Bytes(download.request.data));
    } else if (download.state == Download.STATE_FAILED) {
      notification =
          notificationHelper.buildDownloadFailedNotification(
              R.drawable.ic_vod_download_failed,
              null,
              Util.fromUtf8Bytes(download.request.data));
    } else {
      if (download.state == Download.STATE_DOWNLOADING || download.state == Download.STATE_REMOVING) {
        // Passing null cancels the paused notification once the download resumes or is being
        // removed.
        NotificationUtil.setNotification(CxDownloadService.this, PAUSED_NOTIFICATION_ID, null);
        return;
      } else if (download.state == Download.STATE_STOPPED) {
        String text
            = Util.fromUtf8Bytes(download.request.data);
        if (download.stopReason == 3) {    //paused
          // A paused download keeps a single notification under the fixed id and is not removed.
          NotificationUtil.setNotification(CxDownloadService.this, PAUSED_NOTIFICATION_ID,
              notificationHelper.buildDownloadPausedNotification(
                  R.drawable.ic_d2g_pause,
                  null,
                  text));
          return;
        }
        if (download.stopReason == 2) {    //not enough space
          text += ". " + getString(R.string.error_msg_not_enough_space);
        }

        // Any other stop, including running out of space, removes the download and reports it with
        // a failed notification.
        sendRemoveDownload(CxDownloadService.this, CxDownloadService.class, download.request.id, false);

        notification =
            notificationHelper.buildDownloadFailedNotification(
                R.drawable.ic_vod_download_failed,
                null,
                text);
      } else {    //the rest of states are irrelevant
        return;
      }
    }

    NotificationUtil.setNotification(CxDownloadService.this, nextNotificationId++, notification);
  }
}
