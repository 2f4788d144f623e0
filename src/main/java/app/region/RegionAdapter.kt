/*
 * Lists regions as radio buttons, and checkIndex decides which row is shown as checked. When the
 * user checks a row, its position goes to RegionCallback. The fragment then calls setCheckedIndex,
 * so the previously checked row is redrawn unchecked.
 */
package app.region

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.provision.RegionItem
import app.di.ResourceIds
import app.ui.extensions.inflate

class RegionAdapter(
  private val regionList: List<RegionItem>,
  private val callback: RegionCallback
) : RecyclerView.Adapter<RegionAdapter.RegionViewHolder>() {

  private var checkIndex = 0

  override fun getItemCount() = regionList.size

  override fun onBindViewHolder(holder: RegionViewHolder, position: Int) {
    holder.bind(position, regionList[position], callback, isChecked(position))
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionViewHolder = RegionViewHolder(parent)

  fun setCheckedIndex(index: Int) {
    val oldIndex = checkIndex
    checkIndex = index
    // Only the old row is rebound, because the new row's button is already checked by the tap that
    // caused the change.
    if (oldIndex != index) {
      notifyItemChanged(oldIndex)
    }
  }

  private fun isChecked(position: Int) = position == checkIndex

  class RegionViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(ResourceIds.regionRadioItem)) {

    private val radioButton = itemView as? AppCompatRadioButton

    fun bind(position: Int, region: RegionItem, callback: RegionCallback, isChecked: Boolean) {
      radioButton?.apply {
        text = region.name
        // The listener is set before setChecked, so restoring a checked state on a recycled button
        // fires onRegionSelected again for that row. The callback then stores the same index, and
        // setCheckedIndex notifies nothing. Unchecking is ignored.
        setOnCheckedChangeListener { _, isChecked ->
          onCheckChanged(callback, position, isChecked)
        }
        setChecked(isChecked)
      }
    }

    private fun onCheckChanged(callback: RegionCallback, position: Int, isChecked: Boolean) {
      if (isChecked) callback.onRegionSelected(position)
    }
  }

  fun interface RegionCallback {
    fun onRegionSelected(index: Int)
  }
}
