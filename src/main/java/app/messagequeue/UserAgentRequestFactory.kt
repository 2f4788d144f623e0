package app.messagequeue

import bd.a_2
import hf.Request

class UserAgentRequestFactory(private val userAgent: String) : a_2 {

    private var url: String = ""

    override fun a(): Request =
        Request.Builder()
            .m(url)
            .f("User-Agent", userAgent)
            .b()

    /**
     * Only requests built after this call use the new url.
     */
    fun setUrl(url: String) {
        this.url = url
    }

}
