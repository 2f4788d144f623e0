package listitems

import app.norvator.tv.norvator.tvapi.ComponentFragment

interface ListItem {
    val subtitle: String
    val imageUrl: String
    val contentType: ComponentFragment.ListMode?
    val countSupplier: (() -> Int)?
    val key2: String
    val isHighlighted: Boolean?
}
