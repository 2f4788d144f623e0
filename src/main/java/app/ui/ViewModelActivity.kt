/*
 * Clears the ViewModelStore before recreate, so ViewModels are not kept across it.
 */
package app.ui

import app.di.injector.TvBaseActivity

abstract class ViewModelActivity: TvBaseActivity() {

    override fun recreate() {
        viewModelStore.clear()
        super.recreate()
    }
}
