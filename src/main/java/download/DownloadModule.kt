/*
 * Builds the Media3 objects behind downloading and offline playback. A SimpleCache is stored on
 * disk with its database, and an HTTP source factory feeds a DownloadManager that writes fetched
 * media into that cache. An ExoPlayer reads media back through a cache source that never writes.
 * Several providers take others' outputs, so the database and cache must be created first and
 * shared by the download manager and the playback source. The other providers create the state and
 * event flows that report download state, progress, notifications and full storage.
 */
package download

import android.app.Application
import android.content.pm.PackageManager
import android.os.Build

import androidx.media3.common.util.UnstableApi
import androidx.media3.database.DatabaseProvider
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.analytics.AnalyticsCollector
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadNotificationHelper
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory

import events.DownloadNotificationEvent
import events.DownloadProgressEvent
import events.DownloadStateEvent
import events.FullStorageEvent
import events.NotificationController
import bandwidth.TransferBandwidthMeter

import app.norvator.tv.norvator.model.common.AppName
import app.norvator.tv.norvator.model.player.MediaParametersFactory

import api.ApiService
import downloadapi.DownloadRepository
import downloadapi.DownloadRepositoryImpl

import tv.norvator.download_to_go.exoplayer.model.DownloadState
import tv.norvator.download_to_go.exoplayer.model.TrackSelectionProvider

import flows.EventFlowFactory
import flows.StateFlowFactory

import java.io.File
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.Executors

@UnstableApi
class DownloadModule {

    fun provideSimpleCache(application: Application, database: DatabaseProvider): SimpleCache {
        // getExternalFilesDir returns null when shared storage is unavailable, and any exception
        // is printed and turned into null, so both cases fall back to the internal filesDir below.
        val externalDirectory = try {
            application.getExternalFilesDir(null)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // Media3 allows only one SimpleCache per folder and throws if a second is opened on it, so
        // this must run once per process. NoOpCacheEvictor removes nothing, so downloads stay
        // until deleted explicitly.
        return SimpleCache(File(externalDirectory ?: application.filesDir, "downloads"),
                NoOpCacheEvictor(),
                database)
    }

    /**
     * Starts at false; StateFlow collectors see false until something reports that storage is
     * full.
     */
    fun provideFullStorageEvent() = FullStorageEvent(StateFlowFactory.create(false))

    fun provideDownloadManager(
        application: Application,
        database: DatabaseProvider,
        simpleCache: SimpleCache,
        defaultHttpDataSourceFactory: DefaultHttpDataSource.Factory
    ): DownloadManager {
        // DownloadManager runs download work on this executor; the fixed pool caps it at six
        // threads, and every call creates a new pool.
        return DownloadManager(
            application,
            database,
            simpleCache,
            defaultHttpDataSourceFactory,
            Executors.newFixedThreadPool(6)
        )
    }

    fun provideDownloadNotificationEvent() = DownloadNotificationEvent(EventFlowFactory.create())

    fun provideDownloadNotificationHelper(application: Application): DownloadNotificationHelper {
        // "dtg" is the notification channel id the helper puts on the download notifications it
        // builds.
        return DownloadNotificationHelper(application, "dtg")

    }

    /**
     * Seeded with an empty map, so progress readers see no entries until a download reports.
     */
    fun provideDownloadProgressEvent() = DownloadProgressEvent(StateFlowFactory.create(emptyMap()))

    /**
     * Seeded with DownloadState.UNKNOWN, so a collector always has a state to read before the
     * first download event.
     */
    fun provideDownloadStateEvent() = DownloadStateEvent(StateFlowFactory.create("" to DownloadState.UNKNOWN))

    fun provideDownloadRepository(
        downloadApi: ApiService,
        mediaParametersFactory: MediaParametersFactory,
        provider: NotificationController
    ): DownloadRepository {
        return DownloadRepositoryImpl(downloadApi, mediaParametersFactory, provider)
    }

    fun provideDatabaseProvider(application: Application): DatabaseProvider {
        return StandaloneDatabaseProvider(application)
    }

    /**
     * Media is read through the cache-backed factory, so downloaded content plays from disk, and
     * the track selector comes from the TrackSelectionProvider; each call makes a new Builder and
     * a new player.
     */
    fun provideExoPlayer(
        application: Application,
        renderersFactory: DefaultRenderersFactory,
        trackController: TrackSelectionProvider,
        bandwidthMeter: TransferBandwidthMeter,
        readOnlyDataSourceFactory: CacheDataSource.Factory,
        loadControl: LoadControl,
        analyticsCollector: AnalyticsCollector
    ): ExoPlayer = ExoPlayer.Builder(
        application,
        renderersFactory,
        DefaultMediaSourceFactory(readOnlyDataSourceFactory),
        trackController.trackSelector,
        loadControl,
        bandwidthMeter,
        analyticsCollector
    ).build()

    /**
     * CookieHandler.setDefault affects every java.net connection in the process, and each call
     * replaces the previous default. ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain
     * matches the server that sent them.
     */
    fun provideHttpDataSourceFactory(userAgent: String): DefaultHttpDataSource.Factory {
        val cm = CookieManager()
        cm.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        CookieHandler.setDefault(cm)
        return DefaultHttpDataSource.Factory().setUserAgent(userAgent)
    }

    fun provideCacheDataSourceFactory(
        simpleCache: SimpleCache,
        defaultHttpDataSourceFactory: DefaultHttpDataSource.Factory
    ): CacheDataSource.Factory {
        // A null write sink factory makes this source read-only: it reads cached data when present
        // and otherwise fetches from the HTTP upstream, but writes nothing back, so only
        // DownloadManager fills the cache.
        return CacheDataSource.Factory()
            .setCache(simpleCache)
            .setUpstreamDataSourceFactory(defaultHttpDataSourceFactory)
            .setCacheWriteDataSinkFactory(null)
    }

    /**
     * Example: app name Demo, versionName 2.4 and Android 14 give "Demo/2.4 (Linux;Android 14)
     * AndroidXMedia3/1.2.0". A failed package lookup puts "?" in place of the version. A null
     * versionName makes !! throw a NullPointerException, which the catch does not handle.
     */
    fun provideUserAgent(application: Application, appName: AppName): String {
        application.applicationContext.let { context ->
            val packageName = context.packageName
            val version = try {
                context.packageManager.getPackageInfo(packageName, 0).versionName!!
            } catch (e: PackageManager.NameNotFoundException) {
                return "${appName.appName}/?" +
                        " (Linux;Android ${Build.VERSION.RELEASE})" +
                        " AndroidXMedia3/1.2.0"
            }
            return "${appName.appName}/$version" +
                    " (Linux;Android ${Build.VERSION.RELEASE})" +
                    " AndroidXMedia3/1.2.0"
        }
    }

    companion object {
    }
}
