package app.di.core

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.savedstate.SavedStateRegistryOwner
import viewmodel.ViewModelFactory2

/**
 * Produces a factory that hands each new view model a SavedStateHandle of the owner, seeded with
 * the given arguments. The view model factory is read from the supplier only when a view model is
 * created, so it may be injected after this producer was set up.
 */
class ViewModelFactoryProducer(
    private val factorySupplier: () -> ViewModelFactory2<*>,
    private val owner: SavedStateRegistryOwner,
    private val defaultArgs: Bundle?
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory = object : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
            factorySupplier().create(handle) as T
    }
}
