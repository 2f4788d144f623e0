/*
 * Hosts the owner row as a horizontal collection section and connects it to a LiveTvViewModel.
 * createAdapter builds the OwnerListAdapter and hands its selection stream to the view model's
 * owner filter. loadOwners then binds the section, attaches start snapping, subscribes to the view
 * model's state and finally pushes the owners into the adapter. Populated states are forwarded to
 * the caller's filterOnOwner callback.
 */
package app.owner

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.tvapi.library.collection.CollectionSectionView
import util.getSpaceDouble
import kotlin.Pair
import snap.OffsetSnapHelper
import app.di3.Translator
import app.ui.sizing.ItemSizeCalculator
import library.LiveTvViewModel

class OwnerRowAdapter(
  context: Context, private val translator: Translator
) : CollectionSectionView<OwnerListAdapter, List<Pair<AssetOwner, CollectionRow>>, LiveTvViewModel>(context, AdapterType.HORIZONTAL) {

  override fun createLayoutManager(adapterImageType: AdapterImageType): RecyclerView.LayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

  override fun createAdapter(
    adapterImageType: AdapterImageType, showMoreClickListener: ((component: LibraryFilterComponent) -> Unit)?, data: List<Pair<AssetOwner, CollectionRow>>
  ): OwnerListAdapter {
    // Each owner tile takes the width of a regular item for the given image type.
    val recommendedWidthForRegular = ItemSizeCalculator(adapterImageType, context)
      .getItemWidth(RenderType.Regular)
    return OwnerListAdapter(recommendedWidthForRegular, adapterImageType).also {
      // When viewModel is still null here, the selection stream is not registered anywhere.
      viewModel?.setOwnerFilter(it.observeOwnerSelection())
    }
  }

  fun loadOwners(
    owners: List<Pair<AssetOwner, CollectionRow>>,
    viewModel: LiveTvViewModel,
    lifecycleOwner: LifecycleOwner,
    label: String = getCollectionLabel(),
    filterOnOwner: (Pair<AssetOwner, CollectionRow>) -> Unit
  ) {
    super.bindSection(owners, viewModel, label, AdapterImageType.LANDSCAPE, null)
    val spacingDouble = context.getSpaceDouble()
    val snapHelper = OffsetSnapHelper(8388611, spacingDouble) // Gravity.START
    // SnapHelper refuses to attach while the RecyclerView already has a fling listener, so
    // clearing it first lets loadOwners run more than once on the same view.
    recyclerView.onFlingListener = null
    snapHelper.attachToRecyclerView(recyclerView)

    observeViewState(viewModel, lifecycleOwner, filterOnOwner)
    updateAdapter(owners)
  }

  private fun getCollectionLabel() = translator.translate("sg.ui.vod.owners")

  private fun observeViewState(
    viewModel: LiveTvViewModel, lifecycleOwner: LifecycleOwner, filterOnOwner: (Pair<AssetOwner, CollectionRow>) -> Unit
  ) {
    // Dropping earlier observers for this lifecycle owner keeps repeated loadOwners calls from
    // invoking filterOnOwner several times for one state.
    viewModel.viewState.removeObservers(lifecycleOwner)
    viewModel.viewState.observe(lifecycleOwner, Observer { filterOnState(filterOnOwner, it) })
  }

  private fun filterOnState(filterOnOwner: (Pair<AssetOwner, CollectionRow>) -> Unit, state: ViewState<Pair<AssetOwner, CollectionRow>>?) {
    // Only populated states reach the callback, and every other state is ignored.
    if (state is ViewState.Populated) {
      filterOnOwner(state.data as Pair<AssetOwner, CollectionRow>)
    }
  }

  private fun updateAdapter(owners: List<Pair<AssetOwner, CollectionRow>>) {
    // The cast is nullable, so when no adapter is set the owner list is not updated and no error
    // is raised.
    val adapter = (adapter as OwnerListAdapter?)
    adapter?.setOwners(owners)
  }
}
