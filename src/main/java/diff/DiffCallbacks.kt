package diff

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import app.norvator.tv.norvator.model.tvapi.ShortAsset

/** Assets are the same item when their ids match, and unchanged when they are equal. */
object DiffCallbacks : DiffUtil.ItemCallback<ShortAsset>() {
    override fun areItemsTheSame(oldItem: ShortAsset, newItem: ShortAsset): Boolean = oldItem.id == newItem.id

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: ShortAsset, newItem: ShortAsset): Boolean = oldItem == newItem
}
