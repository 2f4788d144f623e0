package app.norvator.tv.norvator.model.asset

import androidx.annotation.ColorInt

/** A label the server gives the user's own items: its text and background colour. */
data class UserLabel(
    val label: String?,
    @ColorInt val backgroundColor: Int?,
)
