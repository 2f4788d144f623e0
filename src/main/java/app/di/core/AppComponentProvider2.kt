package app.di.core

import app.di3.LoginComponent
import app.norvator.tv.norvator.ExApplication

/**
 * Each getter resolves from the application components on every call, so no references are held
 * here.
 */
class AppComponentProvider2 : LoginComponent {
    override fun getPlayerSettings() = ExApplication.getAppComponent().providePlayerSettings()

    override fun getPlaybackRepository() = ExApplication.getDataComponent().providePlaybackRepository()
}
