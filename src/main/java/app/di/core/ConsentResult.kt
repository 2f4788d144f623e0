package app.di.core

/**
 * The user's answer to the consent dialog. [label] is what analytics report; [toCode] is what is
 * saved as the consent result.
 */
sealed class ConsentResult(val label: String, private val code: Int) {
    object Allow : ConsentResult("allow", 1)
    object Disallow : ConsentResult("disallow", 0)
    object Configure : ConsentResult("configure", 2)

    fun toCode(): Int = code
}
