/*
 * Shows asset owners in a horizontal list and turns taps into selections. Rows are counted and
 * bound from a private list of owner and row pairs, which setOwners replaces wholesale before a
 * full refresh. Each view holder pushes its position into one shared relay, and
 * observeOwnerSelection maps those positions back to pairs from the same list.
 */
package app.owner

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.di.ResourceIds
import io.reactivex.Observable
import app.reactive.RelaySubject
import app.assets.AssetViewHolder
import kotlin.Pair
import app.ui.extensions.inflate

class OwnerListAdapter(
  private val recommendedWidthForRegular: Int,
  private val adapterImgType: AdapterImageType
) : ListAdapter<AssetOwner, OwnerViewHolder>(OwnerDiffCallback()) {
  /**
   * Shared by every view holder this adapter creates, and carries raw adapter positions rather
   * than items.
   */
  private val ownerClicks = RelaySubject.create<Int>()

  private val owners = mutableListOf<Pair<AssetOwner, CollectionRow>>()

  override fun getItemCount() = owners.size

  override fun onBindViewHolder(assetOwnerViewHolder: OwnerViewHolder, index: Int) {
    assetOwnerViewHolder.bind(owners[index].first)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OwnerViewHolder {
    val inflatedView = parent.inflate(ResourceIds.ownerItem)
    // The value computed here is passed on as the item height, sized against the item's
    // grandparent view.
    val recommendedHeight = AssetViewHolder.calculateItemWidth(parent.parent, adapterImgType, recommendedWidthForRegular)
    return OwnerViewHolder(inflatedView, ownerClicks, recommendedWidthForRegular, recommendedHeight)
  }

  /**
   * Positions outside the list, such as the -1 a holder reports when it has no adapter position,
   * are dropped instead of emitted. A position that still fits after setOwners yields whichever
   * pair now sits there.
   */
  fun observeOwnerSelection(): Observable<Pair<AssetOwner, CollectionRow>> =
    ownerClicks.flatMap { index ->
      if (index in owners.indices) Observable.just(owners[index])
      else Observable.empty<Pair<AssetOwner, CollectionRow>>()
    }

  fun setOwners(newOwners: List<Pair<AssetOwner, CollectionRow>>) {
    owners.clear()
    owners.addAll(newOwners)
    notifyDataSetChanged()
  }

  class OwnerDiffCallback : DiffUtil.ItemCallback<AssetOwner>() {
    override fun areItemsTheSame(oldItem: AssetOwner, newItem: AssetOwner): Boolean {
      return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: AssetOwner, newItem: AssetOwner): Boolean {
      return oldItem.name == newItem.name
    }
  }
}
