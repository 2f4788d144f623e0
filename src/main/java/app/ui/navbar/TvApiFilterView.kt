package app.ui.navbar

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.di3.Translator
import app.di3.translate
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.components.FilterComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.di.ResourceIds
import app.di.ViewIds
import theme.ColorRes2
import res.DimenRes

/**
 * Implementation of filter which reads the filter component from tvAPI and also reads the [CollectionRow] `LiveData`.
 * Rows which are reported there as removed shouldn't be included in the filter list.
 */
class TvApiFilterView(context: Context) : FrameLayout(context) {

    /** [Translator] instance injected by DI. */
    lateinit var translator: Translator

    /** Height of a `TextView` which is a [View] in the filter. */
    private val textHeight = context.resources.getDimensionPixelSize(DimenRes.filterRowHeight)

    /** Titles of rows which were removed from the UI. */
    private val removedComponents = arrayListOf<String>()

    /**
     * Inject dependencies and inflate the view.
     */
    init {
        // Must run before anything reads translator. The lateinit property throws if it is read
        // before injection.
        ExApplication.appComponent().injectTvApiFilterView(this)
        inflate(context, ResourceIds.layoutTvApiFilter, this)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // A clickable view consumes touches, so taps on the filter background don't reach views
        // underneath.
        isClickable = true
        setBackgroundColor(ContextCompat.getColor(context, ColorRes2.filterBackground))
        // Starts hidden and becomes visible only through showFilters or showNavigation.
        visibility = View.GONE
        findViewById<ImageView>(ViewIds.closeButton).setOnClickListener {
            onCloseClick(it)
        }
        tag = "TvApiFilterView"
    }

    /**
     * Hide again if user clicks close button.
     */
    private fun onCloseClick(view: View) {
        hide()
    }

    /**
     * Hide again if user clicks filter item.
     */
    private fun onFilterItemClick(onFilterItemClick: (FilterComponent) -> Unit, filterComponent: FilterComponent, view: View) {
        onFilterItemClick(filterComponent)
        hide()
    }

    /**
     * Hide again if user clicks on item in the topComponents list.
     */
    private fun onNavigationItemClick(onListItemClick: (NavigationComponent) -> Unit, navigationComponent: NavigationComponent, view: View) {
        onListItemClick(navigationComponent)
        hide()
    }

    /**
     * Hides the view and removes all items, otherwise they appear multiple times on the next show.
     */
    fun hide() {
        visibility = View.GONE
        // The show methods append items without clearing, so clearing here keeps items from piling
        // up across shows.
        findViewById<LinearLayout>(ViewIds.filterContainer)?.removeAllViews()
    }

    /**
     * Observe the rows which were removed from the UI and remember their titles.
     */
    fun observeRemovedRows(
        removedCollectionRowLiveData: LiveData<CollectionRow>,
        owner: LifecycleOwner
    ) {
        removedCollectionRowLiveData.observe(owner, Observer {
            it.rowTitle?.let {
                // Blank titles are ignored and duplicates are skipped. The shown code never
                // removes entries, so a removed row stays filtered for the lifetime of this view.
                if (it.isNotBlank() && !removedComponents.contains(it))
                    removedComponents.add(it)
            }
        })
    }

    /**
     * Creates View which should be placed in the filter, which means [TextView].
     */
    private fun createFilterView(
        filterComponent: FilterComponent,
        currentFilterComponent: FilterComponent?,
        onFilterItemClick: ((FilterComponent) -> Unit)
    ): TextView {
        return TextView(context).setupTextItem(textHeight).apply {
            this.text = translator.translate(filterComponent.label, default = {filterComponent.title.orEmpty()})
            // The current filter is matched with ==. Clicking it only hides the view and never
            // invokes the callback.
            if (filterComponent == currentFilterComponent) {
                applySelectedStyle()
                setOnClickListener(this@TvApiFilterView::onCurrentFilterClick)
            } else {
                applyNormalStyle()
                // Any other filter invokes the callback first and then hides the view.
                setOnClickListener { view -> onFilterItemClick(onFilterItemClick, filterComponent, view) }
            }
        }
    }

    /** Hide again if user clicks the filter component which is already selected. */
    private fun onCurrentFilterClick(view: View) {
        hide()
    }

    /**
     * Creates View which should be placed in the filter, which means [TextView].
     */
    private fun createNavigationView(
        navigationComponent: NavigationComponent,
        currentNavigationComponent: NavigationComponent?,
        onListItemClick: (NavigationComponent) -> Unit
    ) = TextView(context).setupTextItem(textHeight).apply {
        this.text = translator.translate(navigationComponent.label,
                default = { navigationComponent.title })
        // Unlike filters, the current navigation item still invokes the callback when clicked.
        if (navigationComponent == currentNavigationComponent) {
            applySelectedStyle()
        } else {
            applyNormalStyle()
        }
        setOnClickListener { view -> onNavigationItemClick(onListItemClick, navigationComponent, view) }
    }

    /**
     * Filter out the components which were removed and create [TextView] for each remaining item and place them all
     * inside [android.widget.LinearLayout].
     */
    fun showFilters(
        currentFilterComponent: FilterComponent,
        filterComponents: List<FilterComponent>,
        onFilterItemClick: ((FilterComponent) -> Unit)
    ) {
        // Items are added to whatever the container already holds, so hide() should have cleared
        // it since the last show.
        visibility = View.VISIBLE

        findViewById<LinearLayout>(ViewIds.filterContainer).apply {
            filterComponents
                .filterNot {
                    // A filter is dropped if either its label or its title equals a removed row
                    // title.
                    removedComponents.contains(it.label) || removedComponents.contains(it.title)
                }
                .forEach { filter ->
                    addView(createFilterView(filter, currentFilterComponent, onFilterItemClick))
                }
        }
    }

    /**
     * Create a [TextView] for each navigation item and place them all inside [android.widget.LinearLayout].
     */
    fun showNavigation(
        currentNavigationComponent: NavigationComponent,
        topComponents: List<NavigationComponent>,
        onListItemClick: (NavigationComponent) -> Unit
    ) {
        visibility = View.VISIBLE

        findViewById<LinearLayout>(ViewIds.filterContainer).apply {
            topComponents
                .forEach { navigationComponent ->
                    addView(createNavigationView(navigationComponent, currentNavigationComponent, onListItemClick))
                }
        }
    }

    companion object

}
