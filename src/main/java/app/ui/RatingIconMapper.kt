/*
 * Maps a minimum age to the drawable id of a parental rating icon, in the icon set chosen in the
 * preferences. ratingIcon reads the current icon type on each call and passes the age to one of
 * four lookup tables. Each table covers ages 2 through 18 and returns null for any other age. The
 * two flags read the same preference only once, when the object is first initialized, so they can
 * disagree with ratingIcon after the setting changes.
 */
package app.ui

import app.di.DrawableIds
import app.di.module.AppPreferences
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.parentalControl.PGIconType

object RatingIconMapper
{

    // Fixed at first access of the object. It is true for every icon type except Nicam, including
    // when no type is set.
    val isRatingIconsTextType: Boolean = currentSettings().getParentalIconType() != PGIconType.Nicam


    // Also fixed at initialization. It is true only for Vietnam, so FSK, CNC, Nicam and no type
    // all give false.
    val isPgIconsTextType: Boolean = currentSettings().getParentalIconType() == PGIconType.Vietnam

    // Ages outside 2..18 return null. For example, 12 gives cncAge12, while 0, 1, 19 or a negative
    // age give null.
    private fun cncIcon(minimumAge: Int):Int? = when(minimumAge)
    {
        2 -> DrawableIds.cncAge2
        3 -> DrawableIds.cncAge3
        4 -> DrawableIds.cncAge4
        5 -> DrawableIds.cncAge5
        6 -> DrawableIds.cncAge6
        7 -> DrawableIds.cncAge7
        8 -> DrawableIds.cncAge8
        9 -> DrawableIds.cncAge9
        10 -> DrawableIds.cncAge10
        11 -> DrawableIds.cncAge11
        12 -> DrawableIds.cncAge12
        13 -> DrawableIds.cncAge13
        14 -> DrawableIds.cncAge14
        15 -> DrawableIds.cncAge15
        16 -> DrawableIds.cncAge16
        17 -> DrawableIds.cncAge17
        18 -> DrawableIds.cncAge18
        else -> null

    }

    // Same 2..18 range as the CNC table, with null outside it.
    private fun fskIcon(minimumAge: Int): Int? = when(minimumAge)
    {
        2 -> DrawableIds.fskAge2
        3 -> DrawableIds.fskAge3
        4 -> DrawableIds.fskAge4
        5 -> DrawableIds.fskAge5
        6 -> DrawableIds.fskAge6
        7 -> DrawableIds.fskAge7
        8 -> DrawableIds.fskAge8
        9 -> DrawableIds.fskAge9
        10 -> DrawableIds.fskAge10
        11 -> DrawableIds.fskAge11
        12 -> DrawableIds.fskAge12
        13 -> DrawableIds.fskAge13
        14 -> DrawableIds.fskAge14
        15 -> DrawableIds.fskAge15
        16 -> DrawableIds.fskAge16
        17 -> DrawableIds.fskAge17
        18 -> DrawableIds.fskAge18
        else -> null
    }

    // Same 2..18 range, with null for any other age.
    private fun nicamIcon(minimumAge:Int): Int? = when(minimumAge)
    {
        2 -> DrawableIds.nicamAge2
        3 -> DrawableIds.nicamAge3
        4 -> DrawableIds.nicamAge4
        5 -> DrawableIds.nicamAge5
        6 -> DrawableIds.nicamAge6
        7 -> DrawableIds.nicamAge7
        8 -> DrawableIds.nicamAge8
        9 -> DrawableIds.nicamAge9
        10 -> DrawableIds.nicamAge10
        11 -> DrawableIds.nicamAge11
        12 -> DrawableIds.nicamAge12
        13 -> DrawableIds.nicamAge13
        14 -> DrawableIds.nicamAge14
        15 -> DrawableIds.nicamAge15
        16 -> DrawableIds.nicamAge16
        17 -> DrawableIds.nicamAge17
        18 -> DrawableIds.nicamAge18
        else -> null
    }

    // Reads the preferences from the application singleton on each call. Only the two flags keep
    // their first result.
    private fun currentSettings(): AppPreferences = ExApplication.instance.preferences

    // Same 2..18 range, with null outside it.
    private fun vietnamIcon(minimumAge:Int): Int? = when(minimumAge)
    {
        2 -> DrawableIds.vietnamAge2
        3 -> DrawableIds.vietnamAge3
        4 -> DrawableIds.vietnamAge4
        5 -> DrawableIds.vietnamAge5
        6 -> DrawableIds.vietnamAge6
        7 -> DrawableIds.vietnamAge7
        8 -> DrawableIds.vietnamAge8
        9 -> DrawableIds.vietnamAge9
        10 -> DrawableIds.vietnamAge10
        11 -> DrawableIds.vietnamAge11
        12 -> DrawableIds.vietnamAge12
        13 -> DrawableIds.vietnamAge13
        14 -> DrawableIds.vietnamAge14
        15 -> DrawableIds.vietnamAge15
        16 -> DrawableIds.vietnamAge16
        17 -> DrawableIds.vietnamAge17
        18 -> DrawableIds.vietnamAge18
        else -> null
    }

    // Reads the preference on every call. There is no else branch, so a new PGIconType must get
    // its own mapping here; with no type set there is no icon.
    fun ratingIcon(minimumAge: Int): Int? =
                when (currentSettings().getParentalIconType())
                {
                    PGIconType.Vietnam -> vietnamIcon(minimumAge)
                    // For example, with the FSK type, age 16 returns fskAge16 and age 1 returns
                    // null.
                    PGIconType.FSK -> fskIcon(minimumAge)
                    PGIconType.CNC -> cncIcon(minimumAge)
                    PGIconType.Nicam -> nicamIcon(minimumAge)
                    null -> null
        }

}
