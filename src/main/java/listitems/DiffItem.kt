/*
 * Holds item data with a view type, an id and an optional payload builder for DiffCallback.
 */
package listitems

import android.os.Bundle

class DiffItem<T>(
    val viewType: Int,
    val data: T,
    val id: Int = 0,
    val diffFinder: ((T, T) -> Bundle?)? = null,
    private val hasHighlight: Boolean = false
)
