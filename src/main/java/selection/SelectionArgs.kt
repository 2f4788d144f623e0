package selection

/**
 * A WHERE clause with "?" placeholders and the values bound to them, in order.
 */
abstract class SelectionArgs {
    abstract fun getSelection(): String

    abstract fun getSelectionArgs(): Array<String>
}
