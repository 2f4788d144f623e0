/*
 * Builds each websocket request from the most recent URL passed to setUrl and always adds the
 * fixed User-Agent header.
 */
package app.messagequeue

import com.tinder.scarlet.websocket.okhttp.request.RequestFactory
import okhttp3.Request

class UserAgentRequestFactory(private val userAgent: String) : RequestFactory {

    private var url: String = ""

    override fun createRequest(): Request =
        Request.Builder()
            .url(url)
            .header("User-Agent", userAgent)
            .build()

    fun setUrl(url: String) {
        this.url = url
    }

}
