package listitems

/**
 * A list that builds its items from state held elsewhere; update() rebuilds them from the current
 * state and shows the result.
 */
interface ListSource {
    fun update()
}
