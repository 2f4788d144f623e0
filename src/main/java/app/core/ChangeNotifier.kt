/*
 * Keeps change listeners of type ChangeListener<T>; subclasses implement onFirstListenerAdded and
 * can override onReset, which clear runs.
 */
package app.core

abstract class ChangeNotifier<T> {

    @JvmField
    protected val listeners = arrayListOf<ChangeListener<T>>()

    open fun onReset() {

    }

    fun getListeners() = listeners

    /** Drops what the controller holds; the listeners stay. */
    open fun clear() = onReset()

    open fun addListener(onChangeListener: ChangeListener<T>) {
        // Fires only while the list is empty and before the add, so removing every listener makes
        // the next add fire it again.
        if (listeners.isEmpty()) onFirstListenerAdded()

        listeners += onChangeListener
    }

    open fun removeListener(onChangeListener: ChangeListener<T>) {
        listeners -= onChangeListener
    }

    abstract fun onFirstListenerAdded()
}
