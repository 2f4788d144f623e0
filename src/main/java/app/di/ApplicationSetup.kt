package app.di

import android.app.Application

import kotlin.jvm.JvmStatic

object ApplicationSetup {
    @JvmStatic
    fun initialize(application: Application) {
        // Nothing to set up.
    }
}
