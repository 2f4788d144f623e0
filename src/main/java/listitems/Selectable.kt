package listitems

/**
 * Selection and visibility are independent flags.
 */
interface Selectable {
    val isSelected: Boolean
    val isVisible: Boolean
}
