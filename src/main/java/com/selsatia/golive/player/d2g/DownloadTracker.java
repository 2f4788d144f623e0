package com.selsatia.golive.player.d2g;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tracks the downloads of the {@link DownloadManager} by content id and tells its listeners of
 * every change. The {@link NetworkManager} listens from the start.
 */
public class DownloadTracker {

  /** Listens for changes in the tracked downloads. */
  public interface Listener {
    void onDownloadsChanged(Download download);
  }

  private static final String TAG = "DownloadTracker";

  private final Context context;
  private final DataSource.Factory dataSourceFactory;
  private final DownloadManager downloadManager;
  private final File downloadContentDirectory;
  private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
  private final HashMap<String, Download> downloads = new HashMap<>();

  public DownloadTracker(
      Context context,
      DataSource.Factory dataSourceFactory,
      DownloadManager downloadManager,
      File downloadContentDirectory) {
    this.context = context.getApplicationContext();
    this.dataSourceFactory = dataSourceFactory;
    this.downloadManager = downloadManager;
    this.downloadContentDirectory = downloadContentDirectory;
    downloadManager.addListener(new DownloadManagerListener());
    listeners.add(new NetworkManager(this));
    loadDownloads();
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  /** The download of this content, or null when it has none. */
  public Download getDownload(String contentId) {
    return downloads.get(contentId);
  }

  /** Bytes still free for downloaded content. */
  public long getFreeSpace() {
    return downloadContentDirectory.getUsableSpace();
  }

  /** Stops the download with the given reason (the download is kept). */
  public void stopDownload(String contentId, int stopReason) {
    DownloadService.sendSetStopReason(context, CxDownloadService.class, contentId, stopReason, false);
  }

  /** True while some download is transferring data. */
  public boolean isDownloading() {
    for (Download download : downloads.values()) {
      if (download.state == Download.STATE_DOWNLOADING) {
        return true;
      }
    }
    return false;
  }

  /** True when downloads are paused while some are still unfinished. */
  public boolean isPaused() {
    return downloadManager.getDownloadsPaused() && isDownloadInProgress();
  }

  /** True while some download is queued, running or restarting. */
  public boolean isDownloadInProgress() {
    for (Download download : downloads.values()) {
      if (download.state == Download.STATE_QUEUED
          || download.state == Download.STATE_DOWNLOADING
          || download.state == Download.STATE_RESTARTING) {
        return true;
      }
    }
    return false;
  }

  public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    context.registerReceiver(receiver, filter);
  }

  public void unregisterReceiver(BroadcastReceiver receiver) {
    context.unregisterReceiver(receiver);
  }

  private void loadDownloads() {
    try (DownloadCursor loadedDownloads = downloadManager.getDownloadIndex().getDownloads()) {
      while (loadedDownloads.moveToNext()) {
        Download download = loadedDownloads.getDownload();
        downloads.put(download.request.id, download);
      }
    } catch (IOException e) {
      Log.w(TAG, "Failed to query downloads", e);
    }
  }

  private class DownloadManagerListener implements DownloadManager.Listener {

    @Override
    public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
      downloads.put(download.request.id, download);
      for (Listener listener : listeners) {
        listener.onDownloadsChanged(download);
      }
    }

    @Override
    public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
      downloads.remove(download.request.id);
      for (Listener listener : listeners) {
        listener.onDownloadsChanged(download);
      }
    }
  }
}
