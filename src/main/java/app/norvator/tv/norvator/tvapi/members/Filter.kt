package app.norvator.tv.norvator.tvapi.members

import android.os.Bundle
import app.norvator.tv.norvator.model.tvapi.Member

/** Finds what changed between two versions of a member tile, for a partial rebind. */
object Filter {
    const val KEY_NAME = "name"
    const val KEY_ICON = "icon"

    /** The changed name and avatar URL, or null when neither changed (or the items are no members). */
    fun diffFinder(): (Any, Any) -> Bundle? = { old, new ->
        val before = old as? Member
        val after = new as? Member
        if (before == null || after == null) {
            null
        } else {
            Bundle().apply {
                if (before.name != after.name) putString(KEY_NAME, after.name)
                if (before.icon.url != after.icon.url) putString(KEY_ICON, after.icon.url)
            }.takeUnless { it.isEmpty }
        }
    }
}
