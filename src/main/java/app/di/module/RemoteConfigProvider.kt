package app.di.module

/**
 * The remote configuration: fetchConfig fetches the values and activates them.
 */
interface RemoteConfigProvider {
    fun fetchConfig()
}
