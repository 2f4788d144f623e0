/*
 * Installs a click listener that waits one second by default before running the block.
 */
package ui.input

import android.view.View

fun View.setDebouncedClickListener(debounceInterval: Long = 1000L, listenerBlock: (v: View) -> Unit) {
    setOnClickListener(DebouncedClickListener(this, debounceInterval, listenerBlock))
}
