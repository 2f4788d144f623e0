package viewmodel

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import app.di.core.ViewModelFactoryProvider

/** A view model of this activity, built by the app's view model factory. */
internal inline fun <reified VM : ViewModel> ComponentActivity.viewModelsActivity(): Lazy<VM> =
    ViewModelLazy(VM::class, { viewModelStore }, ViewModelFactoryProvider)
