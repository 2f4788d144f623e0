package app.norvator.tv.norvator.model.extensions

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned

private const val MAX_TEXT_PHONE = 200
private const val MAX_TEXT_TABLET = 400

/** The text cut at a word to fit a phone (200 characters) or a tablet (400), with "…" when cut. */
fun String.shortenedText(isTablet: Boolean): String {
    val max = if (isTablet) MAX_TEXT_TABLET else MAX_TEXT_PHONE
    if (length <= max) return this
    val cut = substring(0, max).let { part -> part.substringBeforeLast(' ', part) }
    return cut.trimEnd() + "…"
}

/** Null for a null or blank text. */
val String?.takeNotBlank: String?
    get() = this?.takeIf { it.isNotBlank() }

/** This text with [span] over the first occurrence of [part]; unchanged when [part] is not in it. */
fun CharSequence.applySpan(part: String, span: Any): Spannable {
    val spannable = this as? Spannable ?: SpannableString(this)
    val start = spannable.indexOf(part)
    if (part.isNotEmpty() && start >= 0) spannable.setSpan(span, start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannable
}

/** The values joined with ",", cut to [maxLength] characters (an analytics property's limit). */
fun jonToStringWithComma(values: Collection<String>, maxLength: Int): String = values.joinToString(",").take(maxLength)

/** "#rrggbb" or "#aarrggbb" as a colour; transparent when it can't be read. */
fun String?.parseToColorInt(): Int = try {
    Color.parseColor(this)
} catch (e: RuntimeException) {
    Color.TRANSPARENT
}

/** URL-safe Base64 written in the standard alphabet. */
val String.urlSafeAsNormal: String
    get() = replace('-', '+').replace('_', '/')
