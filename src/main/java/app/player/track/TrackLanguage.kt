package app.player.track

import androidx.media3.common.Format
import androidx.media3.common.Tracks
import app.di.locale.LanguageTables
import app.di.locale.toIso3Language

/**
 * Returns the ISO3 language of the format, mapped through [LanguageTables] when a mapping exists.
 */
fun Format.getIso3LanguageOrDefault(): String? {
    // Falls back to the raw language when it has no ISO3 form; a null language stays null.
    val iso3 = this.language?.toIso3Language() ?: this.language
    // Unmapped codes are returned unchanged.
    return LanguageTables.languageCodes[iso3] ?: iso3
}

fun Tracks.Group.getIso3Language(): String? =
    this.mediaTrackGroup.getFormat(0).getIso3LanguageOrDefault()
