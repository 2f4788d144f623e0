package app.network2

import app.di.core.withToken
import hf.a0_2
import hf.c0_2
import hf.v_2

class SessionChecker(private val okHttpClient: a0_2,
                     tvapiBaseUrl: String) {

    private val url = v_2.a.d(tvapiBaseUrl).k().b("session").d()

    /**
     * A null or blank token returns false without building a request; any exception also yields
     * false.
     */
    fun isSessionValid(token: String?): Boolean {
        return token?.takeUnless { it.isBlank() }?.let {
            val request = c0_2.a_2().l(url).e().withToken(it).b()
            try {
                okHttpClient.a(request).execute().R(Long.MAX_VALUE).z().toBoolean()
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        } ?: false
    }

}
