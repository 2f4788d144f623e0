package app.norvator.tv.norvator.model.utils

import android.os.Bundle

/** An item that tells what changed from its [old] version, for a partial rebind; null rebinds it all. */
interface Diffable {
    fun diffToBundle(old: Any?): Bundle?
}
