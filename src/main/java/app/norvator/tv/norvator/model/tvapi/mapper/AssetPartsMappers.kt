/*
 * Turns the API's response lists of images, overlays, deals and tracks into domain models, one
 * object per kind. A null list becomes an empty result for every kind except deals, whose mapper
 * takes a non-null list. Images are filtered before mapping, while overlays, deals and tracks keep
 * every entry. Enum strings go either through the shared Gson round trip in enumOf or through the
 * parse function of each target enum.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.AssetImageSize
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.AssetOverlay
import app.norvator.tv.norvator.model.tvapi.AssetOverlayHorizontalPosition
import app.norvator.tv.norvator.model.tvapi.AssetOverlayVerticalPosition
import app.norvator.tv.norvator.model.tvapi.AssetTrack
import app.norvator.tv.norvator.model.tvapi.response.AssetDealResponse
import app.norvator.tv.norvator.model.tvapi.response.AssetImageResponse
import app.norvator.tv.norvator.model.tvapi.response.AssetOverlayResponse
import app.norvator.tv.norvator.model.tvapi.response.AssetTrackResponse
import app.norvator.tv.norvator.model.tvapi.timeInMillis
import com.google.gson.Gson

/**
 * One instance, reused by every enumOf call in this file.
 */
private val gson = Gson()

/** Reads an enum the way Gson does, by its serialized name; unknown names give null. */
private inline fun <reified E : Enum<E>> enumOf(value: String?): E? =
    value?.let { gson.fromJson(gson.toJson(it), E::class.java) }

/**
 * Fills a fresh ArrayList through mapTo. A kept image has a non-blank URL, but its type or size
 * may still be null.
 */
object AssetImageMapper {
    /** Images without a URL are dropped. */
    fun map(source: List<AssetImageResponse>?): ArrayList<AssetImage> =
        source.orEmpty()
            .filter { !it.url.isNullOrBlank() }
            .mapTo(ArrayList()) { AssetImage(enumOf<AssetImageType>(it.type), enumOf<AssetImageSize>(it.size), it.url) }
}

/**
 * Unlike images, overlays are kept even when their URL is missing.
 */
object AssetOverlayMapper {
    fun map(source: List<AssetOverlayResponse>?): List<AssetOverlay> =
        source.orEmpty().map {
            // Both positions go through the parse function of their enum, not through enumOf.
            AssetOverlay(
                it.url,
                AssetOverlayHorizontalPosition.parse(it.horizontalPosition),
                AssetOverlayVerticalPosition.parse(it.verticalPosition),
            )
        }
}

/**
 * Takes a non-null list, so a caller holding a nullable one must handle null first.
 */
object AssetDealMapper {
    /** Start and end become millis; a missing one stays null. */
    fun map(source: List<AssetDealResponse>): List<AssetDeal> =
        source.map {
            AssetDeal(it.name, it.offerId, it.price, it.start?.timeInMillis(), it.end?.timeInMillis(), it.rentalPeriod)
        }
}

/**
 * A null list gives an empty one.
 */
object AssetTrackMapper {
    fun map(source: List<AssetTrackResponse>?): List<AssetTrack> =
        source.orEmpty().map {
            // Only the audio quality is parsed. Audio description, subtitle purpose and original
            // are copied unchanged.
            AssetTrack(AssetTrack.AssetTrackAudioQuality.parse(it.audioQuality), it.audioDescription, it.subtitlePurpose, it.original)
        }
}
