/*
 * Carries one row's data together with the view model, lifecycle owner and callbacks that
 * DiscoveryTitleView.bindData passes on to its nested row. Because T is covariant, data with a
 * non-null row is accepted where a nullable row type is expected.
 */
package app.norvator.tv.norvator.tvapi.discovery

import androidx.lifecycle.LifecycleOwner
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.ShortNav
import discovery.DiscoveryViewModel
import java.lang.ref.WeakReference

data class GenericDiscoveryRowData<out T>(
    val data: T,
    val discoveryViewModel: DiscoveryViewModel,
    val fragmentViewLifecycleOwner: LifecycleOwner,
    val itemClickListener: WeakReference<DiscoveryRowAdapter.ItemClickListener>,
    val removeRowCallback: (DiscoveryRow) -> Unit,
    val onNavAssetCallback: (ShortNav) -> Unit,
)

/** The adapter's name for the same bind input. */
typealias DiscoveryRowData<T> = GenericDiscoveryRowData<T>
