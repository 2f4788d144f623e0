/*
 * Fetches the view-model factory from the application component on each access; factory is just
 * invoke() as a property.
 */
package app.di.core

import androidx.lifecycle.ViewModelProvider
import app.norvator.tv.norvator.ExApplication

internal object ViewModelFactoryProvider : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = (ExApplication.appComponent().viewModelFactory)

    val factory: ViewModelProvider.Factory get() = invoke()
}
