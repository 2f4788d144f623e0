/*
 * Adapter for a flat list made of a header for the selected plan, one row per plan with its
 * checked state, and a footer carrying the same details. Selecting a plan rebuilds the whole list
 * and refreshes every row. One PackageCallbacks object serves the footer and the plan rows.
 */
package app.session2

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.packages.PackageData
import app.norvator.tv.norvator.model.packages.PackageDetailsModel
import app.norvator.tv.norvator.model.packages.ServicePlan
import app.norvator.tv.norvator.model.packages.ServicePlanModel
import listitems.BaseViewHolder
import listitems.DiffItem
import app.di3.Translator
import java.util.Locale

/**
 * View types are mapped to holders in onCreateViewHolder, and any other value throws.
 */
private const val ITEM_DETAILS = 1
private const val ITEM_DETAILS_FOOTER = 2
private const val ITEM_DETAILS_HEADER = 3

class PlanListAdapter(
    private val plans: List<ServicePlan>,
    private val packageData: PackageData,
    private var langCode: String,
    private val translator: Translator,
    private val locale: Locale,
    private val callback: PackageCallbacks,
    private val shouldShowTerms: Boolean,
    private val shouldShowPrivacy: Boolean
) : RecyclerView.Adapter<BaseViewHolder<*, *>>() {

    /**
     * Rebuilt as a whole on each selection, so the list always holds the plan count plus two
     * entries.
     */
    private val items = arrayListOf<DiffItem<Any>>()

    /**
     * Starts at the first plan marked current; e.g. flags [false, true, null] give 1. With no
     * match, -1 is raised to 0, so the first plan is checked.
     */
    private var checkIndex = plans.indexOfFirst { it.current == true }.coerceAtLeast(0)

    init {
        rebuildItems(checkIndex)
    }

    override fun getItemViewType(position: Int): Int = items[position].viewType

    override fun getItemCount(): Int = items.size

    private fun rebuildItems(checkedIndex: Int) {
        this.items.clear()

        // getOrNull means an empty plan list or an out-of-range index gives a null selected plan,
        // while the header and footer are still added.
        val item = plans.getOrNull(checkedIndex)
        val packageDetailsModel = PackageDetailsModel(item, packageData)
        this.items.add(DiffItem(ITEM_DETAILS_HEADER, packageDetailsModel))
        plans.forEachIndexed { index, servicePlan ->
            this.items.add(DiffItem(ITEM_DETAILS, ServicePlanModel(servicePlan, index == checkedIndex)))
        }
        this.items.add(DiffItem(ITEM_DETAILS_FOOTER, packageDetailsModel))

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*, *>, position: Int) {
        // The cast lets each holder take its DiffItem and the shared callback, which implements
        // both listener interfaces.
        holder as BaseViewHolder<Any, PackageCallbacks>
        (holder.bind(items[position], callback))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*, *> = when (viewType) {
        ITEM_DETAILS_FOOTER -> PlanFooterViewHolder(parent, translator, langCode, shouldShowTerms, shouldShowPrivacy)
        ITEM_DETAILS_HEADER -> PackageItemViewHolder(parent, langCode)
        ITEM_DETAILS -> ServicePlanViewHolder(parent, translator, locale, langCode)
        else -> throw IllegalArgumentException("Received unsupported viewType: $viewType")
    }

    /**
     * The index is not range-checked here; an out-of-range value leaves no row checked and null
     * plan details.
     */
    fun selectPlan(index: Int) {
        checkIndex = index
        rebuildItems(index)
        notifyDataSetChanged()
    }

    /**
     * Joins both listener interfaces so the footer and the plan rows can share one callback
     * object.
     */
    interface PackageCallbacks : PlanFooterViewHolder.PlanActionListener, ServicePlanViewHolder.PlanClickListener
}
