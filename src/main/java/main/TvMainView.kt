package main

/** A screen that can start the login flow itself. */
interface TvMainView {
    fun startLogin()
}
