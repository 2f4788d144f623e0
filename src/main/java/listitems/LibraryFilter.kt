/*
 * Declares a collection row and a show-more callback that receives a LibraryFilterComponent.
 */
package listitems

import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent

interface LibraryFilter {
    val collectionRow: CollectionRow
    val showMoreClickListener: (filter: LibraryFilterComponent) -> Unit
}
