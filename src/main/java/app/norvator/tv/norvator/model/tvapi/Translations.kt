package app.norvator.tv.norvator.model.tvapi

/**
 * The translation of this key, or the key itself when [translations] has none.
 */
fun String.translate(translations: Map<String, String>): String = translations[this] ?: this

/**
 * Puts [args] into the placeholders of a translated text: "%s" (or "%d") take the arguments in
 * order, "%1$s" takes the first. A placeholder without an argument stays as it is.
 */
fun String.insertArgs(vararg args: Any?): String {
    var next = 0
    return placeholderRegex.replace(this) { match ->
        val position = match.groupValues[1].takeIf { it.isNotEmpty() }?.toInt()?.minus(1) ?: next++
        if (position in args.indices) args[position].toString() else match.value
    }
}

private val placeholderRegex = "%(?:(\\d+)\\$)?[sd]".toRegex()
