/*
 * Sets a settings item's subtitle to the user's name prefix, a space, and then the name. Only the
 * name gets the subtitleStyle text appearance and the grey color.
 */
package app.settings.user

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import androidx.core.content.ContextCompat
import app.R
import app.norvator.tv.norvator.model.user.UserModel
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import theme.Colors

fun SettingsItemView.setUserSubtitle(model: UserModel) {
    val grey = ContextCompat.getColor(context, Colors.grey)
    val string = SpannableStringBuilder("${model.namePrefix} ")
    // The offset is taken after the prefix and space, so the spans cover only the name. For
    // example, with prefix "Hi" and name "Ann", the spans run from 3 to 6.
    val startIndex = string.length
    val nameSpannable = string.append(model.name)

    // SPAN_EXCLUSIVE_INCLUSIVE extends both spans over any text later appended at the end.
    nameSpannable.setSpan(TextAppearanceSpan(context, R.style.subtitleStyle), startIndex, nameSpannable.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
    nameSpannable.setSpan(ForegroundColorSpan(grey), startIndex, nameSpannable.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

    setSubtitle(nameSpannable)
}
