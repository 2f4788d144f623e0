package app.helpers

import android.view.View
import kotlinx.coroutines.CoroutineScope

/** A main-thread scope that is cancelled when the view is detached (see [bindScopeToView]). */
val View.viewScope: CoroutineScope
    get() = bindScopeToView()
