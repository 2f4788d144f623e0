package app.di.providers

import app.csat.Action
import app.network.RedirectInterceptor
import app.norvator.tv.norvator.model.consumable.Consumable
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.Interceptor

/**
 * The in-app actions that the screens consume, and the interceptor that follows redirects.
 */
class ProvidersModule {

    /** Starts with nothing to consume. */
    fun provideActionFlow(): MutableStateFlow<Consumable<Action>> = MutableStateFlow(Consumable(null))

    fun provideInterceptor(interceptor: RedirectInterceptor): Interceptor = interceptor
}
