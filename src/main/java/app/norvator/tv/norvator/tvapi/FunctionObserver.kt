/*
 * Adapts a plain lambda into a lifecycle Observer that forwards each change.
 */
package app.norvator.tv.norvator.tvapi

import androidx.lifecycle.Observer

class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T> {
    override fun onChanged(t: T) = function(t)
}
