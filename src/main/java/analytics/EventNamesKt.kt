/*
 * Normalizes analytics event names and error codes and forwards filter choices to the app's
 * tracker.
 */
package analytics

import app.norvator.tv.norvator.ExApplication

fun String.trimToEventMax(): String {
    return take(EVENT_NAME_LENGTH)
}

/**
 * Makes a single pass, so "a____b" becomes "a__b".
 */
fun String.adjustEventName(): String {
    return replace("__", "_")
}

fun errorCode(errorCode: String?) = errorCode.errorCodeWithPrefix()

/**
 * Null or the text "null" gives null, while "42" gives "A42".
 */
private fun String?.errorCodeWithPrefix() =
    this?.let {
        if (it == "null") null else "$ERROR_CODE_PREFIX$it"
    }

fun filterLog(filterPageName: String, pageId: String?, filter: String?){
    ExApplication.Companion.getAppComponent().getAnalyticsTracker().trackFilterApplied(filterPageName, pageId, filter)

}

private const val EVENT_NAME_LENGTH = 100
private const val ERROR_CODE_PREFIX = "A"
