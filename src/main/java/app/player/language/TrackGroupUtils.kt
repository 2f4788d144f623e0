/*
 * Picks a track group by language from a player's track groups; the list variant tries codes in
 * the given order and returns the first language that has any match.
 */
package app.player.language

import androidx.media3.common.Tracks
import app.di.locale.unifyLanguage
import app.player.track.getIso3LanguageOrDefault
import app.player.track.isDolby

/**
 * @param ISO3Language iso3 language code
 */
fun List<Tracks.Group>.findTrackByLanguage(ISO3Language: String): Tracks.Group? {
    val matched = mutableListOf<Tracks.Group>().apply {
        this@findTrackByLanguage.forEach { trackGroup ->
            val cur = trackGroup.getMediaTrackGroup().getFormat(0)
            // Only the first format of each group is compared, against the unified target code.
            if (cur.getIso3LanguageOrDefault() == ISO3Language.unifyLanguage()) {
                this.add(trackGroup)
            }
        }
    }

    if (matched.isEmpty()) {
        return null
    }

    // Among matches a Dolby group wins; otherwise the first match in list order.
    return matched.firstOrNull { it.isDolby() } ?: matched[0]
}

/**
 * @param ISO3Languages ordered list of iso3 languages
 */
fun List<Tracks.Group>.findTrackByAnyLanguage(ISO3Languages: List<String>): Tracks.Group? {
    ISO3Languages.forEach {
        findTrackByLanguage(it)?.let { gr ->
            return gr
        }
    }
    return null
}
