package casticon

import cast2.CastState

/**
 * Picks the cast button's font icon for a cast state: the connected icon while a device is
 * connected or casting, the default one (null) otherwise. The listener hears only changes.
 */
class CastIconHelper {
    private var listener: ((String?) -> Unit)? = null
    private var icon: String? = null

    fun setOnIconChangedListener(listener: (String?) -> Unit) {
        this.listener = listener
        listener(icon)
    }

    fun onCastStateChanged(castState: CastState) {
        val newIcon = if (castState.isConnected()) CONNECTED_ICON else null
        if (newIcon != icon) {
            icon = newIcon
            listener?.invoke(newIcon)
        }
    }

    companion object {
        private const val CONNECTED_ICON = "e912"
    }
}
