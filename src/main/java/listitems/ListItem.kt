/*
 * Declares nullable row, playlist, mode, feed and deletable properties. feedPos is a function that
 * returns an Int.
 */
package listitems

import app.norvator.tv.norvator.tvapi.ComponentFragment

interface ListItem {
    val rowTitle: String?
    val playlist: String?
    val mode: ComponentFragment.ListMode?
    val feedPos: (() -> Int)?
    val feedID: String?
    val isDeletable: Boolean?
}
