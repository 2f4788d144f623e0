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
    val context: Context
        get() = itemView.context
}
