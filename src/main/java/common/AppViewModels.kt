package common

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import app.di.core.ViewModelFactoryProvider

/** Keeps view models for the whole process. */
object AppViewModelStoreOwner : ViewModelStoreOwner {
    override val viewModelStore = ViewModelStore()
}

/**
 * A view model shared by every screen that asks for the same class, kept until the process ends
 * and built by the app's factory.
 */
internal inline fun <reified VM : ViewModel> Fragment.appViewModels(): Lazy<VM> =
    ViewModelLazy(VM::class, { AppViewModelStoreOwner.viewModelStore }, ViewModelFactoryProvider)
