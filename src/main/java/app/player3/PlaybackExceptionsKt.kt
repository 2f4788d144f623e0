/*
 * Helpers that classify Media3 playback exceptions: a behind-live-window test, a restart routine,
 * a mapping of Media3 error codes onto the app's PlayerErrorCode, extraction of DRM licence server
 * response bodies into DrmErrorKind, and checks for subtitle rendering and DRM system errors. On
 * the DRM path, toDrmErrorKind relies on drmLicenseErrorBody to unwrap the cause chain; the other
 * helpers stand alone.
 */
package app.player3

import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import app.norvator.tv.norvator.playback.exo2.PlayerErrorCode

internal val ExoPlaybackException.isBehindLiveWindow: Boolean
    get() = this.errorCode == ExoPlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW

/**
 * Seeking to the default position before prepare makes the re-prepared player start from the
 * timeline's default point, the live edge for a live stream, rather than the stale position.
 */
internal fun ExoPlayer.restartPlayback() {
    seekToDefaultPosition()
    prepare()
}

/**
 * Maps each listed Media3 code to the PlayerErrorCode entry of the same name; any other code falls
 * to ERROR_CODE_UNSPECIFIED, so a code missing from this list loses its detail.
 */
internal fun toPlayerErrorCode(error: PlaybackException): PlayerErrorCode = when (error.errorCode) {
    PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED -> PlayerErrorCode.ERROR_CODE_AUDIO_TRACK_INIT_FAILED
    PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED -> PlayerErrorCode.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED
    PlaybackException.ERROR_CODE_REMOTE_ERROR -> PlayerErrorCode.ERROR_CODE_REMOTE_ERROR
    PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW -> PlayerErrorCode.ERROR_CODE_BEHIND_LIVE_WINDOW
    PlaybackException.ERROR_CODE_TIMEOUT -> PlayerErrorCode.ERROR_CODE_TIMEOUT
    PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK -> PlayerErrorCode.ERROR_CODE_FAILED_RUNTIME_CHECK
    PlaybackException.ERROR_CODE_IO_UNSPECIFIED -> PlayerErrorCode.ERROR_CODE_IO_UNSPECIFIED
    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED -> PlayerErrorCode.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT -> PlayerErrorCode.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT
    PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE -> PlayerErrorCode.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE
    PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS -> PlayerErrorCode.ERROR_CODE_IO_BAD_HTTP_STATUS
    PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND -> PlayerErrorCode.ERROR_CODE_IO_FILE_NOT_FOUND
    PlaybackException.ERROR_CODE_IO_NO_PERMISSION -> PlayerErrorCode.ERROR_CODE_IO_NO_PERMISSION
    PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED -> PlayerErrorCode.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED
    PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE -> PlayerErrorCode.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE
    PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED -> PlayerErrorCode.ERROR_CODE_PARSING_CONTAINER_MALFORMED
    PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED -> PlayerErrorCode.ERROR_CODE_PARSING_MANIFEST_MALFORMED
    PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED -> PlayerErrorCode.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED
    PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED -> PlayerErrorCode.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED
    PlaybackException.ERROR_CODE_DECODER_INIT_FAILED -> PlayerErrorCode.ERROR_CODE_DECODER_INIT_FAILED
    PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED -> PlayerErrorCode.ERROR_CODE_DECODER_QUERY_FAILED
    PlaybackException.ERROR_CODE_DECODING_FAILED -> PlayerErrorCode.ERROR_CODE_DECODING_FAILED
    PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES -> PlayerErrorCode.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES
    PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED -> PlayerErrorCode.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED
    PlaybackException.ERROR_CODE_DRM_UNSPECIFIED -> PlayerErrorCode.ERROR_CODE_DRM_UNSPECIFIED
    PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED -> PlayerErrorCode.ERROR_CODE_DRM_SCHEME_UNSUPPORTED
    PlaybackException.ERROR_CODE_DRM_PROVISIONING_FAILED -> PlayerErrorCode.ERROR_CODE_DRM_PROVISIONING_FAILED
    PlaybackException.ERROR_CODE_DRM_CONTENT_ERROR -> PlayerErrorCode.ERROR_CODE_DRM_CONTENT_ERROR
    PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED -> PlayerErrorCode.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED
    PlaybackException.ERROR_CODE_DRM_DISALLOWED_OPERATION -> PlayerErrorCode.ERROR_CODE_DRM_DISALLOWED_OPERATION
    PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR -> PlayerErrorCode.ERROR_CODE_DRM_SYSTEM_ERROR
    PlaybackException.ERROR_CODE_DRM_DEVICE_REVOKED -> PlayerErrorCode.ERROR_CODE_DRM_DEVICE_REVOKED
    PlaybackException.ERROR_CODE_DRM_LICENSE_EXPIRED -> PlayerErrorCode.ERROR_CODE_DRM_LICENSE_EXPIRED
    else -> PlayerErrorCode.ERROR_CODE_UNSPECIFIED
}

/**
 * Returns null when the error is not a DRM callback failure; otherwise matches the body exactly
 * and case-sensitively. Example: a body of "bad system" gives BAD_SYSTEM; an empty body, or a
 * callback failure with no HTTP response-code cause, gives COMMON; any other text, even with a
 * trailing newline, gives null.
 */
internal fun PlaybackException.toDrmErrorKind(): DrmErrorKind? {
    val drmLicenseErrorBody = drmLicenseErrorBody() ?: return null
    return when (drmLicenseErrorBody) {
        "no vmp" -> DrmErrorKind.VMP
        "bad system" -> DrmErrorKind.BAD_SYSTEM
        "" -> DrmErrorKind.COMMON
        else -> null
    }
}

private fun PlaybackException.drmLicenseErrorBody(): String? {
    // Walks PlaybackException, then DrmSessionException, then MediaDrmCallbackException, then
    // InvalidResponseCodeException; the as? cast yields null if the direct cause is any other
    // type.
    val cause = (this.cause as? DrmSession.DrmSessionException)?.cause
    if (cause is MediaDrmCallbackException) {
        // The bytes are decoded as UTF-8; a null response body becomes an empty string, which the
        // caller treats the same as a non-HTTP cause.
        return when (val causeException = cause.cause) {
            is HttpDataSource.InvalidResponseCodeException -> String(
                causeException.responseBody ?: byteArrayOf(), Charsets.UTF_8
            )

            else -> ""
        }
    }
    return null
}

/**
 * Searches the full stack trace text of the cause for TextRender, so any frame whose name contains
 * it matches; with no cause the result is false.
 */
internal val PlaybackException.isSubtitleRenderingException
    get() = cause?.stackTraceToString()?.contains("TextRender") == true

/**
 * Unlike toPlayerErrorCode, this requires the ExoPlaybackException subtype, so a plain
 * PlaybackException with the same code returns false.
 */
internal fun PlaybackException.isDrmCodeSystemError() =
    this is ExoPlaybackException && this.errorCode == ExoPlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR
