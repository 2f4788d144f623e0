/*
 * Builds and keeps the shared offline download objects: a database provider, a non-evicting
 * SimpleCache in the app's files directory, a DownloadManager that writes HTTP content into that
 * cache, and a DownloadTracker. getDownloadManager and getDownloadTracker create all of these
 * lazily on first use through the synchronized initDownloadManager. That method also moves the
 * older action files into the download index. getDashMediaSource then plays a downloaded DASH item
 * from the cache, limited to the tracks that were downloaded.
 */
package com.selsatia.golive.player.d2g;

import android.content.Context;
import android.net.Uri;

import com.selsatia.golive.R;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.ActionFileUpgradeUtil;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.DefaultDownloaderFactory;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.scheduler.Requirements;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.IOException;

/** Our downloads factory class */
public class D2gFactory {
  private static final String TAG = "DemoApplication";
  private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";

  /**
   * Built once from the app name and used by every HTTP data source factory created here.
   */
  protected String userAgent;
  private Context context;

  private DownloadManager downloadManager;
  private DownloadTracker downloadTracker;
  private Cache downloadCache;
  private File downloadDirectory;
  /**
   * Set only by getDownloadCache, so initDownloadManager must create the cache before it hands
   * this directory to DownloadTracker.
   */
  private File downloadContentDirectory;
  private DatabaseProvider databaseProvider;

  public D2gFactory(Context context) {
    this.context = context;
    userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
  }

  public DownloadManager getDownloadManager() {
    initDownloadManager();
    return downloadManager;
  }

  public DownloadTracker getDownloadTracker() {
    initDownloadManager();
    return downloadTracker;
  }

  /**
   * Because it synchronizes on the same instance as getDownloadCache, concurrent first calls build
   * only one manager and one cache.
   */
  private synchronized void initDownloadManager() {
    if (downloadManager == null) {
      DefaultDownloadIndex downloadIndex = new DefaultDownloadIndex(getDatabaseProvider());
      // Entries from the plain action file are imported as pending downloads and entries from the
      // tracked file as already completed; with deleteOnFailure set, each file is deleted even if
      // its import fails.
      upgradeActionFile(
          DOWNLOAD_ACTION_FILE, downloadIndex, /* addNewDownloadsAsCompleted= */ false);
      upgradeActionFile(
          DOWNLOAD_TRACKER_ACTION_FILE, downloadIndex, /* addNewDownloadsAsCompleted= */ true);
      // Downloads are fetched over HTTP and written into the shared cache. Calling
      // getDownloadCache here is also what sets downloadContentDirectory before the tracker below
      // uses it.
      CacheDataSource.Factory downloaderConstructorHelper =
          new CacheDataSource.Factory().setCache(getDownloadCache()).setUpstreamDataSourceFactory(buildHttpDataSourceFactory());
      downloadManager =
          new DownloadManager(
              /* context= */ context,
              downloadIndex,
              new DefaultDownloaderFactory(downloaderConstructorHelper));
      // Requirements with no flags set lets downloads run without conditions on network type,
      // charging or idle state.
      downloadManager.setRequirements(new Requirements(0));
      downloadTracker =
          new DownloadTracker(
              /* context= */ context,
              buildDataSourceFactory(),
              downloadManager,
              downloadContentDirectory);
    }
  }

  public DashMediaSource getDashMediaSource(String contentId, Uri uri) {
    Download download = getDownloadTracker().getDownload(contentId);
    // Returns null when the tracker holds no download for this id, so callers need another source
    // in that case.
    if (null == download || null == download.request) {
      return null;
    }
    return new DashMediaSource.Factory(
        new DefaultDashChunkSource.Factory(
            buildDataSourceFactory()),
        buildDataSourceFactory())
        .setManifestParser(
            new FilteringManifestParser<>(
                new DashManifestParser(),
                getDownloadTracker()
                    .getDownload(contentId)
                    .request
                    .streamKeys))
        .createMediaSource(uri);
  }

  public HttpDataSource.Factory buildHttpDataSourceFactory() {
    return new DefaultHttpDataSourceFactory(userAgent);
  }

  public synchronized Cache getDownloadCache() {
    if (downloadCache == null) {
      downloadContentDirectory = new File(getDownloadDirectory(), DOWNLOAD_CONTENT_DIRECTORY);
      downloadCache =
          new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider());
    }
    return downloadCache;
  }

  public DataSource.Factory buildDataSourceFactory() {
    DefaultDataSourceFactory upstreamFactory =
        new DefaultDataSourceFactory(context, buildHttpDataSourceFactory());
    // The returned factory reads cached content first and fetches from the network only for data
    // that is not in the cache.
    return buildReadOnlyCacheDataSource(upstreamFactory, getDownloadCache());
  }

  private static final String DOWNLOAD_ACTION_FILE = "actions";
  private static final String DOWNLOAD_TRACKER_ACTION_FILE = "tracked_actions";

  private void upgradeActionFile(
      String fileName, DefaultDownloadIndex downloadIndex, boolean addNewDownloadsAsCompleted) {
    try {
      ActionFileUpgradeUtil.upgradeAndDelete(
          new File(getDownloadDirectory(), fileName),
          /* downloadIdProvider= */ null,
          downloadIndex,
          /* deleteOnFailure= */ true,
          addNewDownloadsAsCompleted);
    } catch (IOException e) {
      // A failed import is only logged, so setup continues with whatever the index already holds.
      Log.e(TAG, "Failed to upgrade action file: " + fileName, e);
    }
  }

  protected static CacheDataSourceFactory buildReadOnlyCacheDataSource(
      DataSource.Factory upstreamFactory, Cache cache) {
    // With a null write sink nothing fetched upstream is written back to the cache.
    // FLAG_IGNORE_CACHE_ON_ERROR makes reads bypass the cache after a cache error.
    return new CacheDataSourceFactory(
        cache,
        upstreamFactory,
        new FileDataSourceFactory(),
        /* cacheWriteDataSinkFactory= */ null,
        CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
        /* eventListener= */ null);
  }

  private File getDownloadDirectory() {
    if (downloadDirectory == null) {
      downloadDirectory = context.getFilesDir();
    }
    return downloadDirectory;
  }

  private DatabaseProvider getDatabaseProvider() {
    if (databaseProvider == null) {
      databaseProvider = new ExoDatabaseProvider(context);
    }
    return databaseProvider;
  }

  public RenderersFactory buildRenderersFactory() {
    // Extension renderers are turned off, so only the built-in renderers are used.
    return new DefaultRenderersFactory(context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
  }
}
