package app.core

/**
 * Fires before storing, again each time an emptied list gets a listener.
 */
abstract class ChangeNotifier<T> {

    private val listeners = arrayListOf<ChangeListener<T>>()

    open fun onReset() {

    }

    fun getListeners() = listeners

    open fun addListener(onChangeListener: ChangeListener<T>) {
        if (listeners.isEmpty()) onFirstListenerAdded()

        listeners += onChangeListener
    }

    open fun removeListener(onChangeListener: ChangeListener<T>) {
        listeners -= onChangeListener
    }

    abstract fun onFirstListenerAdded()
}
