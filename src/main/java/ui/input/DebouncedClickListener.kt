/*
 * Delays clicks: each click cancels the pending job and starts a new wait in the view's scope, so
 * only the last click of a quick burst runs the block.
 */
package ui.input

import android.view.View
import app.helpers.bindScopeToView
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DebouncedClickListener(
    private val view: View,
    private val interval: Long,
    private val listenerBlock: (View) -> Unit
) : View.OnClickListener {
    private var job: Job? = null

    override fun onClick(v: View) {
        job?.cancel()

        job = view.bindScopeToView()
            .launch {
                delay(interval)
                listenerBlock(v)
            }
    }
}
