package app.norvator.tv.norvator.tvapi.tv

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.di.factory.ItemActionListener
import app.di.factory.ListType
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.components.LiveTvComponent
import app.norvator.tv.norvator.tvapi.ComponentFragment
import util.openAsset

/**
 * The live TV screen (ComponentType.LIVETV): hosts [LiveTvView], whose tabs list the channels with
 * what is on now. A channel starts playing; a programme opens its details.
 */
class LiveTvFragment : ComponentFragment<LiveTvComponent>() {

    private var liveTvView: LiveTvView? = null

    private val itemActionListener = object : ItemActionListener {
        override fun onRefresh() {
            bindLiveTv()
        }

        override fun onAssetSelected(asset: ShortAsset) {
            context?.openAsset(asset, playAsset = asset is ShortChannel)
        }

        override fun onAssetLongPressed(asset: ShortAsset) {
            context?.openAsset(asset, playAsset = false)
        }

        // The list fills this screen, so its height needs no adjustment here.
        override fun onHeightChanged(height: Int) = Unit
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_live_tv, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        liveTvView = view.findViewById(R.id.live_tv_view)
        bindLiveTv()
    }

    private fun bindLiveTv() {
        liveTvView?.bind(requireActivity(), viewLifecycleOwner, ListType.LINEAR_LIVE_TV, itemActionListener)
    }

    override fun onDestroyView() {
        liveTvView = null
        super.onDestroyView()
    }
}
