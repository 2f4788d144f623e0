package app.norvator.tv.norvator.model.fingerprint

/**
 * A fingerprint the server asks to show over [assetId] (null: over whatever plays): its [text],
 * for [durationMillis], at [x], [y] (fractions of the screen).
 */
data class FingerprintResult(
    val text: String,
    val durationMillis: Long,
    val assetId: String? = null,
    val x: Float = 0.5f,
    val y: Float = 0.5f,
) {
    /** The overlay to show while [playingAssetId] plays, null when the fingerprint is for another asset. */
    fun toOverlayModel(playingAssetId: String): FingerprintOverlayModel? =
        if (assetId == null || assetId == playingAssetId) FingerprintOverlayModel(text, durationMillis, x, y) else null
}

data class FingerprintOverlayModel(
    val text: String,
    val durationMillis: Long,
    val x: Float,
    val y: Float,
)
