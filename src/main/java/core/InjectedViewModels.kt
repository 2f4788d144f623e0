package core

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import app.di.core.ViewModelFactoryProvider

/**
 * A view model kept by the owner [ownerProducer] gives (e.g. the activity, to share it between the
 * activity's fragments) and built by the app's view model factory.
 */
internal inline fun <reified VM : ViewModel> Fragment.injectedViewModels(
    noinline ownerProducer: () -> ViewModelStoreOwner
): Lazy<VM> = viewModels(ownerProducer, factoryProducer = ViewModelFactoryProvider)
