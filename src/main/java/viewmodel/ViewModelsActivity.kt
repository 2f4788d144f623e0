package viewmodel

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import app.di.core.ViewModelFactoryProvider

/** The activity's view model of type [VM], built by the app's factory. */
internal inline fun <reified VM : ViewModel> ComponentActivity.viewModelsActivity(): Lazy<VM> =
    viewModels { ViewModelFactoryProvider.factory }
