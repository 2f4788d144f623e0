package main

/**
 * A screen that can start the sign-in itself: the login screen, started at app start or again
 * from the main screen.
 */
interface TvMainView {
    /** True while the screen runs the login made at app start. */
    var isLoginAtStart: Boolean

    /** Starts the login again from the beginning. */
    fun startLogin()
}
