/*
 * Links a streaming session to the id of the asset it was created for.
 */
package shorts.player

import tv.zenmetor.smartlib.session.streaming.StreamingSession

data class StreamingSessionItem(
    val session: StreamingSession,
    val assetId: String
)
