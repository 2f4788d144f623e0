/*
 * Supplies the wrapped activity's ViewModelStore each time it is invoked, as a function value.
 */
package app.di.core

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelStore

internal class ActivityViewModelStoreProvider(private val activity: AppCompatActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
