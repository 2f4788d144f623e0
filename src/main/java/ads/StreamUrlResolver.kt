/*
 * Returns null on a resolve error, otherwise the resolved URL or the input.
 */
package ads

import tv.zenmetor.smartlib.session.streaming.StreamingSession

fun StreamingSession.resolve(currentURL: String): String? {
    val resolveInfo = getURL(currentURL)
    return if (resolveInfo?.isError == true) {
        null
    } else resolveInfo?.url ?: currentURL
}
