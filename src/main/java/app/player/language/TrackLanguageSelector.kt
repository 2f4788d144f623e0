package app.player.language

import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import app.di.locale.toIso3Language
import app.di.locale.unifyLanguage
import app.di.module.AppPreferences
import app.player.track.getIso3LanguageOrDefault
import java.util.Locale
import kotlinx.coroutines.flow.StateFlow

/**
 * Provides a set of rules to perform subtitle and audio track selection.
 */
@UnstableApi
class TrackLanguageSelector(
    private val appLocale: StateFlow<Locale>,
    private val sharedPrefs: AppPreferences,
) {

    /**
     * Picks a track group by priority: the user-set language matched by ISO3 code, then the
     * user-set group itself, then the app language, then otherPreferredISO3Languages in list
     * order. Returns null when none matches.
     */
    private fun findPreferredGroup(
        trackGroups: List<Tracks.Group>,
        userSetLanguage: Pair<String, Tracks.Group>?,
        otherPreferredISO3Languages: List<String>? = null,
    ): Tracks.Group? {
        // forced language switch has the biggest priority
        userSetLanguage?.let { result ->
            result.first
                .toIso3Language() // convert
                ?.let { iso3LangCode ->
                    // try to find an existing track with the userSetLanguage iso3 code
                    trackGroups.findTrackByLanguage(iso3LangCode)?.let { return it }
                }
        }
        // Reached when the user-set language has no ISO3 code or no group matched it, so the
        // stored group still beats the app language.
        return userSetLanguage?.second
            ?: trackGroups.findTrackByLanguage(getAppIso3Language())
            ?: otherPreferredISO3Languages
                ?.let {
                    trackGroups.findTrackByAnyLanguage(otherPreferredISO3Languages)
                }
    }

    private fun getAppIso3Language() = appLocale.value.isO3Language.unifyLanguage()

    fun pickAudioTrack(
        trackGroups: List<Tracks.Group>,
        userSetLanguage: Pair<String, Tracks.Group>?,
    ): Tracks.Group? {
        // The entries of sharedPrefs.preferredAudio are the ordered fallback languages, tried only
        // after the user-set and app languages.
        return findPreferredGroup(
            trackGroups,
            userSetLanguage,
            sharedPrefs.preferredAudio
        )
    }

    fun pickSubtitleTrack(
        audioLanguage: String?,
        textGroups: List<Tracks.Group>,
        userSetLanguage: Pair<String, Tracks.Group>?,
    ): Tracks.Group? {
        if (textGroups.isNotEmpty()) {
            if (audioLanguage == userSetLanguage?.first
                || audioLanguage == getAppIso3Language()
                || userSetLanguage?.first == "sg.ui.action.disabled"
            ) {
                // audio already matches the user's or the app language, or subtitles were disabled -> keep the user's choice
                return userSetLanguage?.second
            }

            findPreferredGroup(textGroups, userSetLanguage)?.let { group ->
                val language = try {
                    // An empty group makes getFormat(0) throw. The language then becomes null, so
                    // the group is returned unless audioLanguage is also null.
                    group.mediaTrackGroup.getFormat(0)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }?.getIso3LanguageOrDefault()
                // A subtitle in the audio's language is never auto-selected. Null is returned
                // instead.
                if (language != audioLanguage) {
                    return group
                }
            }
        }
        return null
    }
}
