/*
 * Base for binders attached to an item view: subclasses must implement bind and onRecycle, and
 * onReset does nothing by default.
 */
package playback

import android.view.View

abstract class BaseViewBinder {
    abstract fun bind(itemView: View)

    abstract fun onRecycle()

    open fun onReset() {}

}
