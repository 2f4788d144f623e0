/*
 * Maps each player error kind to a numbered app code, a coarse failure type and a reporting group.
 * The hundreds digit follows the group: 1xx general, 3xx parsing, 4xx decoding, 5xx audio, 6xx DRM
 * and 8xx network. Several codes share one failure type across groups, so the type and the group
 * must be read separately.
 */
package app.norvator.tv.norvator.playback.exo2

import app.norvator.tv.norvator.playback.exo2.PlayerErrorCode.Category.AUDIO
import app.norvator.tv.norvator.playback.exo2.PlayerErrorCode.Category.DECODING
import app.norvator.tv.norvator.playback.exo2.PlayerErrorCode.Category.DRM
import app.norvator.tv.norvator.playback.exo2.PlayerErrorCode.Category.GENERAL
import app.norvator.tv.norvator.playback.exo2.PlayerErrorCode.Category.NETWORK
import app.norvator.tv.norvator.playback.exo2.PlayerErrorCode.Category.PARSING
import app.norvator.tv.norvator.playback.exo2.PlaybackErrorType.BEHIND_LIVE_WINDOW_EXCEPTION
import app.norvator.tv.norvator.playback.exo2.PlaybackErrorType.DECODING_ISSUE
import app.norvator.tv.norvator.playback.exo2.PlaybackErrorType.DRM_LICENSE_REJECTED
import app.norvator.tv.norvator.playback.exo2.PlaybackErrorType.DRM_LICENSE_REQUEST_FAILS
import app.norvator.tv.norvator.playback.exo2.PlaybackErrorType.HTTP_ERROR
import app.norvator.tv.norvator.playback.exo2.PlaybackErrorType.ISSUE_WITH_PARSING
import app.norvator.tv.norvator.playback.exo2.PlaybackErrorType.OTHER_DRM_ERROR
import app.norvator.tv.norvator.playback.exo2.PlaybackErrorType.OTHER_MEDIA_ERROR
import app.norvator.tv.norvator.playback.exo2.PlaybackErrorType.OTHER_NETWORK_ERROR
import app.norvator.tv.norvator.playback.exo2.PlaybackErrorType.TIMEOUT
import app.norvator.tv.norvator.playback.exo2.PlaybackErrorType.UNSUPPORTED_CONTENT

/**
 * The app's own code for each player error: [errorCode] is shown to the user (network errors are
 * 800–899), [messageCode] names it for the message queue, [errorMappingDescription] says what kind
 * of failure it is (null when unknown) and [category] groups it.
 */
enum class PlayerErrorCode(val errorCode: Int, val errorMappingDescription: PlaybackErrorType?, val category: Category) {
    /**
     * This is the only entry without a failure type, so readers of errorMappingDescription must
     * handle null for it.
     */
    ERROR_CODE_UNSPECIFIED(100, null, GENERAL),
    ERROR_CODE_REMOTE_ERROR(101, OTHER_MEDIA_ERROR, GENERAL),
    ERROR_CODE_BEHIND_LIVE_WINDOW(102, BEHIND_LIVE_WINDOW_EXCEPTION, GENERAL),
    /**
     * TIMEOUT appears twice: 103 in the general group and 802 in the network group, so the type
     * alone does not give the group.
     */
    ERROR_CODE_TIMEOUT(103, TIMEOUT, GENERAL),
    ERROR_CODE_FAILED_RUNTIME_CHECK(104, OTHER_MEDIA_ERROR, GENERAL),
    /**
     * A malformed container or manifest is a parsing issue, while an unsupported one (303, 304) is
     * reported as unsupported content.
     */
    ERROR_CODE_PARSING_CONTAINER_MALFORMED(301, ISSUE_WITH_PARSING, PARSING),
    ERROR_CODE_PARSING_MANIFEST_MALFORMED(302, ISSUE_WITH_PARSING, PARSING),
    ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED(303, UNSUPPORTED_CONTENT, PARSING),
    ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED(304, UNSUPPORTED_CONTENT, PARSING),
    ERROR_CODE_DECODER_INIT_FAILED(401, DECODING_ISSUE, DECODING),
    ERROR_CODE_DECODER_QUERY_FAILED(402, DECODING_ISSUE, DECODING),
    ERROR_CODE_DECODING_FAILED(403, DECODING_ISSUE, DECODING),
    /**
     * Unsupported content also comes from decoding (404, 405), not only from parsing.
     */
    ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES(404, UNSUPPORTED_CONTENT, DECODING),
    ERROR_CODE_DECODING_FORMAT_UNSUPPORTED(405, UNSUPPORTED_CONTENT, DECODING),
    /**
     * Audio track failures have the decoding type but keep their own AUDIO group.
     */
    ERROR_CODE_AUDIO_TRACK_INIT_FAILED(501, DECODING_ISSUE, AUDIO),
    ERROR_CODE_AUDIO_TRACK_WRITE_FAILED(502, DECODING_ISSUE, AUDIO),
    ERROR_CODE_DRM_UNSPECIFIED(600, OTHER_DRM_ERROR, DRM),
    ERROR_CODE_DRM_SCHEME_UNSUPPORTED(601, OTHER_DRM_ERROR, DRM),
    ERROR_CODE_DRM_PROVISIONING_FAILED(602, OTHER_DRM_ERROR, DRM),
    ERROR_CODE_DRM_CONTENT_ERROR(603, OTHER_DRM_ERROR, DRM),
    /**
     * Only license acquisition counts as a failed request. A disallowed operation, a revoked
     * device and an expired license (605, 607, 608) count as a rejected license, and the other 6xx
     * codes are generic DRM errors.
     */
    ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED(604, DRM_LICENSE_REQUEST_FAILS, DRM),
    ERROR_CODE_DRM_DISALLOWED_OPERATION(605, DRM_LICENSE_REJECTED, DRM),
    ERROR_CODE_DRM_SYSTEM_ERROR(606, OTHER_DRM_ERROR, DRM),
    ERROR_CODE_DRM_DEVICE_REVOKED(607, DRM_LICENSE_REJECTED, DRM),
    ERROR_CODE_DRM_LICENSE_EXPIRED(608, DRM_LICENSE_REJECTED, DRM),
    ERROR_CODE_IO_UNSPECIFIED(800, OTHER_NETWORK_ERROR, NETWORK),
    ERROR_CODE_IO_NETWORK_CONNECTION_FAILED(801, OTHER_NETWORK_ERROR, NETWORK),
    ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT(802, TIMEOUT, NETWORK),
    ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE(803, HTTP_ERROR, NETWORK),
    /**
     * Content type, bad status and file not found share HTTP_ERROR; for example, 804 gives
     * messageCode "IO_BAD_HTTP_STATUS" and category type "network".
     */
    ERROR_CODE_IO_BAD_HTTP_STATUS(804, HTTP_ERROR, NETWORK),
    ERROR_CODE_IO_FILE_NOT_FOUND(805, HTTP_ERROR, NETWORK),
    ERROR_CODE_IO_NO_PERMISSION(806, OTHER_NETWORK_ERROR, NETWORK),
    ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED(807, OTHER_NETWORK_ERROR, NETWORK),
    /**
     * The semicolon closes the constant list so the members below can follow.
     */
    ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE(808, OTHER_NETWORK_ERROR, NETWORK);

    /** The name without its prefix, e.g. "IO_BAD_HTTP_STATUS". */
    val messageCode: String
        get() = name.removePrefix("ERROR_CODE_")

    /** The group of an error; [type] is what the error report carries. */
    enum class Category(val type: String) {
        // Each type string is the constant's name in lower case.
        GENERAL("general"),
        NETWORK("network"),
        PARSING("parsing"),
        DECODING("decoding"),
        AUDIO("audio"),
        DRM("drm"),
    }
}
