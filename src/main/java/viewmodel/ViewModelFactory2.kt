package viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/**
 * Creates a view model around the SavedStateHandle of its owner.
 */
interface ViewModelFactory2<T : ViewModel> {
    fun create(handle: SavedStateHandle): T
}
