/*
 * Builds Media3 media sources for playback and returns them with any DRM session manager they use.
 * createMediaSourceAndDrmManager picks HLS, DASH or progressive loading from an integer produced
 * by toVideoType, and adds side-loaded subtitle tracks through a MergingMediaSource. Only DASH
 * gets a Widevine session manager, which is created on Dispatchers.IO; if the device cannot create
 * the DRM, the shared DRM_UNSUPPORTED manager is used instead. createCachedDashSource builds DASH
 * playback from a cache factory, with subtitle bytes held in memory. All network requests carry
 * the string from buildUserAgent.
 */
package app.player.source

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.net.toUri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.dash.DefaultDashChunkSource
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.UnsupportedDrmException
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.source.SingleSampleMediaSource
import app.norvator.tv.norvator.model.player.SubtitleType
import app.norvator.tv.norvator.model.player.TvApiSubtitles
import bandwidth.TransferBandwidthMeter
import datasource.ByteArrayDataSourceFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.player3.PlayerControl
import app.di.DimenIds
import tv.norvator.download_to_go.exoplayer.model.DownloadedSubtitle
import java.util.UUID

@UnstableApi
object MediaSourceBuilder {

    private const val MIME_TYPE_HLS = MimeTypes.APPLICATION_M3U8
    private const val MIME_TYPE_DASH = MimeTypes.APPLICATION_MPD


    /**
     * Shared fallback returned when the device reports the DRM scheme as unsupported, so callers
     * still receive a non-null manager.
     */
    private val dummySessionManager = DrmSessionManager.DRM_UNSUPPORTED

    /**
     * Subtitle bytes are read from memory through ByteArrayDataSourceFactory, and the track is
     * always labelled SubRip whatever format the bytes hold.
     */
    private fun createDownloadedSubtitleSource(data: DownloadedSubtitle): SingleSampleMediaSource {
        // The URI is only a placeholder; the subtitle bytes come from the data source factory
        val dummyUri = "".toUri()

        val subtitleConfig = MediaItem.SubtitleConfiguration.Builder(dummyUri)
            .setMimeType(MimeTypes.APPLICATION_SUBRIP)
            .setLanguage(data.language)
            .build()

        // Create data source factory
        val dataSourceFactory = ByteArrayDataSourceFactory(data.bytes)

        // C.TIME_UNSET marks the subtitle duration as unknown, so the player does not take a fixed
        // duration from this source.
        return SingleSampleMediaSource.Factory(dataSourceFactory)
            .createMediaSource(subtitleConfig, C.TIME_UNSET)
    }


    /**
     * Loads a remote subtitle file through the same data source factory as the media, so it uses
     * the same user agent and transfer listener.
     */
    private fun createSubtitleSource(
        sub: TvApiSubtitles,
        mediaDataSourceFactory: DataSource.Factory
    ): SingleSampleMediaSource {
        val subtitleConfig = MediaItem.SubtitleConfiguration.Builder(sub.url.toUri())
            .setMimeType(getSubtitleMimeType(sub))
            .setLanguage(sub.language)
            .build()

        return SingleSampleMediaSource.Factory(mediaDataSourceFactory)
            .createMediaSource(subtitleConfig, C.TIME_UNSET)
    }

    /**
     * Suspends the caller until the manager is built on the IO dispatcher. Only
     * UnsupportedDrmException is turned into the fallback; any other exception from DRM setup
     * reaches the caller.
     */
    private suspend fun createDrmSessionManagerInBackground(
        drmLicenseUrl: String,
        drmSchemeUuid: UUID,
        bandwidthMeter: TransferBandwidthMeter,
        userAgent: String,
        shouldUseL3Workaround: Boolean,
        onKeyStatusListener: ExoMediaDrm.OnKeyStatusChangeListener?
    ): DrmSessionManager {
        val drmSessionForClearSource = withContext(Dispatchers.IO) {
            try {
                createDrmSessionManager(
                    drmSchemeUuid,
                    drmLicenseUrl,
                    bandwidthMeter,
                    userAgent,
                    shouldUseL3Workaround,
                    onKeyStatusListener
                )
            } catch (e: UnsupportedDrmException) {
                dummySessionManager
            }
        }

        return drmSessionForClearSource
    }

    private fun createDrmSessionManager(
        uuid: UUID,
        licenseUrl: String,
        bandwidthMeter: TransferBandwidthMeter,
        userAgent: String,
        shouldUseL3Workaround: Boolean,
        onKeyStatusListener: ExoMediaDrm.OnKeyStatusChangeListener?
    ): DrmSessionManager {
        // License requests go over HTTP to licenseUrl through a factory that reports to the
        // bandwidth meter, so license traffic is measured as well.
        val drmMediaCallback =
            HttpMediaDrmCallback(licenseUrl, createHttpDataSourceFactory(bandwidthMeter, userAgent))
        val mediaDrm = FrameworkMediaDrm.newInstance(uuid)
        // A null listener is passed on as it is.
        mediaDrm.setOnKeyStatusChangeListener(onKeyStatusListener)

        if (shouldUseL3Workaround) {
            // The security level is forced on this MediaDrm instance before it is handed to the
            // session manager, so every session it opens uses L3.
            mediaDrm.setPropertyString("securityLevel", "L3")
        }

        // AppManagedProvider makes the manager use this preconfigured instance rather than
        // creating its own, so the listener and security level set above take effect.
        return DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(uuid, ExoMediaDrm.AppManagedProvider(mediaDrm))
            .setMultiSession(true)
            .build(drmMediaCallback)
    }

    private fun createHttpDataSourceFactory(
        bandwidthMeter: TransferBandwidthMeter,
        userAgent: String
    ): HttpDataSource.Factory {

        // The bandwidth meter is attached here in every case, so transfers through this HTTP
        // factory report to it even when createDataSourceFactory is called with useBandwidthMeter
        // false.
        return DefaultHttpDataSource.Factory()
            .setUserAgent(userAgent)
            .setTransferListener(bandwidthMeter)
    }

    /**
     * Creates a [DataSource.Factory] for the given context that sends requests with the given user agent.
     * The [bandwidthMeter] is also attached as transfer listener of the factory when [useBandwidthMeter] is set.
     */
    fun createDataSourceFactory(
        context: Context,
        useBandwidthMeter: Boolean,
        bandwidthMeter: TransferBandwidthMeter,
        userAgent: String
    ): DataSource.Factory {
        // DefaultDataSource sends http(s) URIs to the given HTTP factory and serves local schemes
        // such as file or content itself.
        val dataSourceFactory = DefaultDataSource.Factory(
            context,
            createHttpDataSourceFactory(bandwidthMeter, userAgent)
        )
        // This adds the meter at the outer DefaultDataSource level as well, on top of the HTTP
        // factory where it is always attached.
        if (useBandwidthMeter) {
            dataSourceFactory.setTransferListener(bandwidthMeter)
        }
        return dataSourceFactory
    }

    /**
     * Creates a [Pair] containing a ready for use [MediaSource] and the
     * [DrmSessionManager] it uses (only set for DASH) for the given
     * [videoType] and [streamUrl]
     */
    suspend fun createMediaSourceAndDrmManager(
        context: Context,
        streamUrl: String,
        videoType: Int,
        licenseUrl: String,
        bandwidthMeter: TransferBandwidthMeter,
        subtitles: List<TvApiSubtitles>? = null,
        recoverReason: PlayerControl.DrmFailureReason? = null,
        onKeyStatusListener: ExoMediaDrm.OnKeyStatusChangeListener? = null
    ): Pair<MediaSource, DrmSessionManager?> {
        // Stays null for HLS and progressive sources; only the DASH branch assigns it.
        var drmSessionManager: DrmSessionManager? = null
        val userAgent = buildUserAgent(context)
        // The factory with the meter loads media segments and subtitles.
        val dataSourceFactory =
            createDataSourceFactory(context, true, bandwidthMeter, userAgent)
        // Used only as the DASH manifest loader below.
        val drmDataSourceFactory =
            createDataSourceFactory(context, false, bandwidthMeter, userAgent)
        // The L3 workaround applies only when recovering from an L3_SECURITY_LEVEL failure; any
        // other reason, or null, keeps the default security level.
        val tryUsingWorkaroundForSecurityLevelIssue =
            recoverReason == PlayerControl.DrmFailureReason.L3_SECURITY_LEVEL
        // Any value other than the HLS or DASH constants, including VIDEO_TYPE_UNSPECIFIED, falls
        // through to progressive loading.
        return when (videoType) {
            VIDEO_TYPE_HLS -> Pair(
                mergeSubtitleSources(
                    HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(buildMediaItem(streamUrl, MIME_TYPE_HLS)),
                    subtitles,
                    dataSourceFactory,
                    recoverReason
                ),
                drmSessionManager
            )

            VIDEO_TYPE_DASH -> {
                // The manager is created before the source, so the provider lambda below returns a
                // ready manager rather than null.
                drmSessionManager = createDrmSessionManagerInBackground(
                    drmLicenseUrl = licenseUrl,
                    drmSchemeUuid = C.WIDEVINE_UUID,
                    bandwidthMeter = bandwidthMeter,
                    userAgent = userAgent,
                    shouldUseL3Workaround = tryUsingWorkaroundForSecurityLevelIssue,
                    onKeyStatusListener = onKeyStatusListener
                )
                // DashMediaSource.Factory takes the chunk source factory first and the manifest
                // factory second.
                val mediaSource = DashMediaSource.Factory(
                    DefaultDashChunkSource.Factory(dataSourceFactory),
                    drmDataSourceFactory
                )
                    .setDrmSessionManagerProvider {
                        // The same manager is returned for every media item this source asks
                        // about.
                        drmSessionManager
                    }
                    .createMediaSource(buildMediaItem(streamUrl, MIME_TYPE_DASH))

                Pair(
                    mergeSubtitleSources(
                        mediaSource,
                        subtitles,
                        dataSourceFactory,
                        recoverReason
                    ), drmSessionManager
                )
            }

            else -> Pair(
                mergeSubtitleSources(
                    ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(buildMediaItem(streamUrl)),
                    subtitles,
                    dataSourceFactory,
                    recoverReason
                ),
                drmSessionManager
            )
        }
    }

    /**
     * Only SRT entries become tracks; WebVTT ones are dropped here. For example, [SRT en, WebVTT
     * de] gives MergingMediaSource(main, en). If every entry is WebVTT, the result is a
     * MergingMediaSource holding only the main source.
     */
    private fun mergeSubtitleSources(
        mainMediaSource: MediaSource,
        subtitles: List<TvApiSubtitles>?,
        mediaDataSourceFactory: DataSource.Factory,
        recoverReason: PlayerControl.DrmFailureReason?
    ): MediaSource {
        if (subtitles.isNullOrEmpty()) {
            return mainMediaSource
        }
        // Subtitles are not merged when recovering from a period count mismatch
        if (recoverReason == PlayerControl.DrmFailureReason.PERIOD_COUNT_MISMATCH) {
            return mainMediaSource
        }
        val mediaSourceList: MutableList<MediaSource> = mutableListOf(mainMediaSource)
        subtitles
            .filter { it.type == SubtitleType.SRT }
            .forEach { currentSubtitle ->
                mediaSourceList.add(createSubtitleSource(currentSubtitle, mediaDataSourceFactory))
            }

        // The main source stays first in the list, ahead of the subtitle sources.
        return MergingMediaSource(*mediaSourceList.toTypedArray())
    }

    /**
     * Unlike mergeSubtitleSources, every downloaded subtitle is added regardless of type, and
     * there is no recovery-reason check.
     */
    private fun mergeDownloadedSubtitles(
        mainMediaSource: MediaSource,
        subtitles: List<DownloadedSubtitle>?
    ): MediaSource {
        if (subtitles.isNullOrEmpty()) {
            return mainMediaSource
        }

        val mediaSourceList: MutableList<MediaSource> = mutableListOf(mainMediaSource)
        subtitles.forEach { currentSubtitle ->
            mediaSourceList.add(createDownloadedSubtitleSource(currentSubtitle))
        }

        return MergingMediaSource(*mediaSourceList.toTypedArray())
    }

    /**
     * A missing type is treated as WebVTT.
     */
    private fun getSubtitleMimeType(sub: TvApiSubtitles) = when (sub.type ?: SubtitleType.WebVTT) {
        SubtitleType.SRT -> MimeTypes.APPLICATION_SUBRIP
        SubtitleType.WebVTT -> MimeTypes.TEXT_VTT
    }

    private fun buildMediaItem(streamUrl: String, mimeType: String? = null): MediaItem {
        // Every item gets a Widevine multi-session DrmConfiguration, including HLS and progressive
        // ones, which are built without a DRM session manager here.
        val mediaItemBuilder = MediaItem.Builder()
            .setUri(streamUrl.toUri())
            .setDrmConfiguration(
                MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                    .setMultiSession(true)
                    .build()
            )
        // With no MIME type, the player infers the format from the URI; only the progressive
        // branch relies on this.
        if (mimeType != null) {
            mediaItemBuilder.setMimeType(mimeType)
        }

        return mediaItemBuilder.build()
    }

    fun createCachedDashSource(
        mediaItem: MediaItem,
        readOnlyDataSourceFactory: CacheDataSource.Factory,
        subtitles: List<DownloadedSubtitle>?
    ): MediaSource {
        // The same cache factory serves both chunks and manifest.
        val source = DashMediaSource.Factory(
            DefaultDashChunkSource.Factory(readOnlyDataSourceFactory),
            readOnlyDataSourceFactory
        )
            .createMediaSource(mediaItem)

        return mergeDownloadedSubtitles(source, subtitles)
    }

    fun buildUserAgent(context: Context): String {
        // The format is "appName/versionName (Linux;Android release)" followed by the Media3
        // token.
        val appName = context.getString(DimenIds.appName)
        // Stays "?" if the package lookup throws NameNotFoundException.
        var packageVersionName = "?"
        try {
            packageVersionName =
                context.packageManager.getPackageInfo(context.packageName, 0).versionName!!
        } catch (ignored: PackageManager.NameNotFoundException) {
            // never gonna happen for yourself
        }
        return "$appName/$packageVersionName (Linux;Android ${Build.VERSION.RELEASE}) AndroidXMedia3/1.2.0"
    }

    /**
     * Matching is exact and case-sensitive: "hls" or null map to VIDEO_TYPE_UNSPECIFIED, which
     * loads as progressive.
     */
    fun toVideoType(mediaType: String?) = when (mediaType) {
        "HLS" -> VIDEO_TYPE_HLS
        "DASH" -> VIDEO_TYPE_DASH
        else -> VIDEO_TYPE_UNSPECIFIED
    }

    /**
     * These values are only compared with each other inside this object, in toVideoType and
     * createMediaSourceAndDrmManager.
     */
    private const val VIDEO_TYPE_HLS = 1
    private const val VIDEO_TYPE_UNSPECIFIED = 2
    private const val VIDEO_TYPE_DASH = 16
}
