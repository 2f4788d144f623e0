/*
 * Shows collection rows as tabs over a ViewPager2, with one page per row, or shows an error text
 * when there are no rows. onCreateView restarts loading. onViewCreated finds the views and starts
 * observing the view model's rows. Each posted list rebuilds the adapter, the TabLayoutMediator
 * and the tab selection. The view fields, adapter and mediator are set only between onViewCreated
 * and onDestroyView.
 */
package app.collection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.di.ResourceIds
import app.di.ViewIds
import app.di.core.observeNonNull
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.LibraryCollectionRows
import app.norvator.tv.norvator.model.tvapi.components.CollectionComponent
import app.norvator.tv.norvator.model.tvapi.components.UiNavigation
import app.norvator.tv.norvator.tvapi.ComponentFragment
import app.ui.DateLabelFormatter
import app.ui.extensions.applyTabStyle
import app.ui.extensions.resetTabLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import dateformat.DateFormatUtils
import org.joda.time.LocalDate
import java.text.SimpleDateFormat
import util.lifecycleLazy

class CollectionsFragment : ComponentFragment<UiNavigation>() {
    private var empty_view: TextView? = null
    private var collection_tabs: TabLayout? = null
    private var content: LinearLayout? = null
    private var collection_view_pager: ViewPager2? = null
    private var adapter: LibraryRowAdapter? = null
    private var tabMediator: TabLayoutMediator? = null

    /**
     * Taken from the activity's ViewModelStore under the argument id, so the instance outlives
     * this fragment's view and is shared with any fragment using the same id.
     */
    private val tvApiCollectionViewModel: CollectionsViewModel by lifecycleLazy {
        ViewModelProvider(requireActivity().viewModelStore, ExApplication.viewModelFactory())
            .get(args().id, CollectionsViewModel::class.java)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 123 is handled: an OK result recreates the whole activity, and any
        // other result goes to handleCancel.
        if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK) {
                requireActivity().recreate()
            } else {
                handleCancel()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        resetViewModel()
        return inflater.inflate(ResourceIds.fragment_collection, container, false)
    }

    override fun onDestroyView() {
        // The mediator is detached and the pager's adapter cleared while the pager is still
        // reachable; after the fields are nulled, neither could be reached.
        tabMediator?.detach()
        tabMediator = null
        collection_view_pager?.adapter = null
        adapter = null
        empty_view = null
        collection_view_pager = null
        collection_tabs = null
        content = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        observeRows()
    }

    private fun findInitialTab(collectionRows: List<CollectionRow>): Int {
        // Returns the index of the first row whose key equals the navigation's initialGroup. For
        // example, key "b" in rows [a, b, c] gives 1. A missing key, a null initialGroup or a
        // non-collection navigation gives 0.
        return (navigation() as? CollectionComponent)?.initialGroup?.let { key ->
            val i = collectionRows.indexOfFirst { it.key == key }
            if (i >= 0) {
                i
            } else {
                null
            }
        } ?: 0
    }

    private fun bindRows(collectionRows: LibraryCollectionRows) {
        empty_view?.visibility = View.GONE
        content?.visibility = View.VISIBLE
        // The old mediator is tied to the previous adapter, so it is detached before a new adapter
        // replaces it.
        tabMediator?.detach()
        tabMediator = null
        adapter = LibraryRowAdapter(collectionRows.collections, this, viewLifecycleOwner, collectionRows.imageType).also {
            collection_view_pager?.adapter = it
        }

        val tabs = collection_tabs
        val viewPager = collection_view_pager
        if (tabs != null && viewPager != null) {
            // On attach, the mediator creates one tab per adapter page and names each one through
            // configureTab.
            tabMediator = TabLayoutMediator(tabs, viewPager) { tab, index ->
                configureTab(collectionRows, tab, index)
            }.also { it.attach() }
        }
        collection_tabs?.let { tabLayout ->
            tabLayout.resetTabLayout()
            tabLayout.applyTabStyle()
            tabLayout.selectTab(tabLayout.getTabAt(findInitialTab(collectionRows.collections)))
        }
    }

    private fun configureTab(collectionRows: LibraryCollectionRows, tab: TabLayout.Tab, position: Int) {
        tab.text = formatLabel(collectionRows.collections[position])
    }

    private fun resetViewModel() {
        // Clears this fragment's own ViewModelStore, not the activity store that holds
        // tvApiCollectionViewModel. It then restarts loading for the current navigation.
        viewModelStore.clear()
        loadNavigation()
    }

    private fun formatLabel(collectionRow: CollectionRow): String {
        // The label is the first labelParams entry when there is one. Otherwise it is the
        // translated label, with the row title as the default, or an empty string when the title
        // is null.
        var label = collectionRow.labelParams.takeUnless { it.isNullOrEmpty() }?.get(0)
            ?: translator().translateOrDefault(collectionRow.label) { collectionRow.title.orEmpty() }
        // The regex must match the whole label. A label of four, two and two digits joined by
        // hyphens is parsed as yyyy-MM-dd in the preferred locale. It is then replaced by
        // relative-day text in that locale's date format, without a dot.
        if (label.isIsoDate()) {
            val preferredLocale = tvApiCollectionViewModel.getPreferredLocale()
            val simpleDateFormatformatter = SimpleDateFormat("yyyy-MM-dd", preferredLocale)
            val date = simpleDateFormatformatter.parse(label)
            label = DateLabelFormatter.instance.formatRelativeDayWithDot(
                LocalDate(date?.time ?: 0L),
                DateFormatUtils.instance.dateFormat(preferredLocale),
                withDot = false
            )
        }
        return label
    }

    private fun observeRows() {
        viewLifecycleOwner.observeNonNull(tvApiCollectionViewModel.collectionRows) { response ->
            when {
                // A non-empty list rebuilds the pager and tabs. An empty one hides the content and
                // shows the translated no-content message.
                response.collections.isNotEmpty() -> bindRows(response)
                else -> showError()
            }
        }
    }

    private fun showError() {
        content?.visibility = View.GONE
        empty_view?.visibility = View.VISIBLE
        empty_view?.text = translator().translate("sg.ui.error.no_content")
    }

    private fun bindViews(view: View) {
        empty_view = view.findViewById(ViewIds.empty_view)
        collection_view_pager = view.findViewById(ViewIds.collection_view_pager)
        collection_tabs = view.findViewById(ViewIds.collection_tabs)
        content = view.findViewById(ViewIds.content)
    }

    private fun String.isIsoDate(): Boolean = Regex(DATE_FORMAT_REGEX).matches(this)

    private fun loadNavigation() {
        tvApiCollectionViewModel.reload(navigation())
    }

    companion object {
        private const val DATE_FORMAT_REGEX = "([0-9]{4})-([0-9]{2})-([0-9]{2})"
    }
}
