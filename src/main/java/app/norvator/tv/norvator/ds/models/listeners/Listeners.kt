package app.norvator.tv.norvator.ds.models.listeners

/** Receives a value. */
fun interface Client<T> {
    fun give(value: T)
}

/** What to do once a check passes. */
interface RequestActions {
    fun doAfterSuccess()

    /** What to do when the check is left without passing. */
    fun doAfterCancel()
}
