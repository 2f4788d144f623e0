/*
 * Base layout for one library section: a title above a RecyclerView of assets. Subclasses choose
 * the layout manager and adapter. bindSection sets the title and view model, then configures the
 * list on the first bind only. Every later bind skips that setup and attaches a freshly created
 * adapter in place of the old one.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.ResourceIds
import app.di.ViewIds
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.ui.extensions.ViewUtils
import spacing.SpacingItemDecoration
import spacing.getScreenPadding
import util.getSafeSpaceMargin
import util.getSpaceDouble

abstract class CollectionSectionView<Adapter : RecyclerView.Adapter<*>, Data, ViewModel: androidx.lifecycle.ViewModel>(
    context: Context,
    val adapterType: AdapterType
) : LinearLayout(context) {

    private lateinit var sectionTitle: TextView
    private lateinit var sectionAssets: RecyclerView

    protected val recyclerView: RecyclerView
        get() = sectionAssets

    /**
     * Assigned in bindSection before createAdapter runs, so subclass adapter factories can read
     * the current view model.
     */
    protected var viewModel: ViewModel? = null
    protected var adapter: Adapter? = null

    init {
        orientation = VERTICAL
        // Inflation must come before the findViewById calls, because both lateinit views exist
        // only inside the inflated layout.
        View.inflate(context, ResourceIds.collection_section, this)
        ViewUtils.prepareView(this)

        sectionTitle = findViewById(ViewIds.section_title)
        sectionAssets = findViewById(ViewIds.section_assets)
    }

    abstract fun createLayoutManager(adapterImageType: AdapterImageType): RecyclerView.LayoutManager

    abstract fun createAdapter(
        adapterImageType: AdapterImageType,
        showMoreClickListener: ((component: LibraryFilterComponent) -> Unit)?,
        data: Data
    ): Adapter

    /**
     * Runs only on the first bind; addItemDecoration stacks decorations, so calling it on every
     * rebind would add the spacing again each time.
     */
    protected open fun initRecyclerView(
        adapterImageType: AdapterImageType,
        showMoreClickListener: ((component: LibraryFilterComponent) -> Unit)?,
        data: Data
    ) {
        sectionAssets.addItemDecoration(
            SpacingItemDecoration(
                insideHorizontalPadding = context.getSafeSpaceMargin(),
                bottomPadding = context.getSpaceDouble(),
                horizontalPadding = context.getScreenPadding(),
                recyclerView = sectionAssets
            )
        )
        sectionAssets.layoutManager = createLayoutManager(adapterImageType)
        // Tells the RecyclerView that adapter content changes never resize it, letting it skip
        // relayout of itself.
        sectionAssets.setHasFixedSize(true)
        sectionAssets.isNestedScrollingEnabled = false
        // Lets items draw into the padding area instead of being cut off at the padding edge.
        sectionAssets.clipToPadding = false
        bindAdapter(adapterImageType, showMoreClickListener, data)
    }

    protected fun bindSection(
        data: Data,
        viewModel: ViewModel,
        label: String?,
        adapterImageType: AdapterImageType,
        showMoreClickListener: ((component: LibraryFilterComponent) -> Unit)?
    ) {
        sectionTitle.text = label
        this.viewModel = viewModel

        // A null adapter marks the first bind; bindAdapter assigns it, so the second call to
        // bindSection takes the else branch and skips decoration and layout-manager setup.
        if (adapter == null) {
            initRecyclerView(adapterImageType, showMoreClickListener, data)
        } else {
            bindAdapter(adapterImageType, showMoreClickListener, data)
        }
    }

    private fun bindAdapter(
        adapterImageType: AdapterImageType,
        showMoreClickListener: ((component: LibraryFilterComponent) -> Unit)?,
        data: Data
    ) {
        // Replaces the adapter entirely on each bind, so a new image type, listener or data set
        // always takes effect, but any state held by the previous adapter is lost.
        adapter = createAdapter(
            adapterImageType = adapterImageType,
            showMoreClickListener = showMoreClickListener,
            data = data
        ).also {
            sectionAssets.adapter = it
        }
    }
}
