/*
 * Converts a label response into a UserLabel, keeping its text and parsing its background color
 * string into a color int.
 */
package userlabels

import app.norvator.tv.norvator.model.asset.UserLabel
import app.norvator.tv.norvator.model.extensions.parseToColorInt
import app.norvator.tv.norvator.model.tvapi.response.UserLabelResponse

object UserLabelMapper : (UserLabelResponse) -> UserLabel {
    override fun invoke(response: UserLabelResponse) = UserLabel(
        response.label,
        response.backgroundColor.parseToColorInt()
    )
}
