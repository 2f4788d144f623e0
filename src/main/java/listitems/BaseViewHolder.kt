package listitems

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T, C>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * A null payloads list means a full bind; Bundles mean a partial update.
     */
    abstract fun bind(itemData: T, callback: C, payloads: List<Bundle>? = null)

    /** Binds an item typed only at run time, as adapters holding star-projected holders do. */
    @Suppress("UNCHECKED_CAST")
    fun bindTo(itemData: Any?, callback: C) = bind(itemData as T, callback)
    val context: Context
        get() = itemView.context
}
