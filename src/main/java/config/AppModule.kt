package config

import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy

/** Readies the process-wide state the session requests rely on. */
object AppModule {

    /** Installs the cookie store that the login and session requests share, unless one is set. */
    fun prepare() {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(CookieManager(null, CookiePolicy.ACCEPT_ALL))
        }
    }
}
