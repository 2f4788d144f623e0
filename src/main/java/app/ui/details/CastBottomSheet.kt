/*
 * Shows a full-height bottom sheet with the cast, credits and technical details of one
 * DetailsItem. The secondary constructor puts the item into the fragment arguments, so the no-arg
 * constructor can rebuild the fragment. onViewCreated injects the dependencies, reads the item
 * back and hands it, with its modalCastData, to a DetailsAdapter inside a vertical RecyclerView.
 * onStart opens the sheet expanded with no collapsed state, and onDestroyView detaches the
 * adapter.
 */
package app.ui.details

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ds.seriesTitle
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.DetailsItem
import app.ui.extensions.expand
import app.ui.extensions.findBottomSheetLayout
import app.ui.extensions.getBottomSheetBehavior
import app.ui.extensions.setMaxWidth
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import features.AppConfigProvider
import java.util.Locale
import javax.inject.Inject
import res.Ids
import res.Layouts
import res.Styles
import theme.Colors
import app.di3.Translator
import util.getColorCompat
import kotlinx.coroutines.flow.StateFlow

class CastBottomSheet() : BottomSheetDialogFragment() {

    /**
     * The model goes into the arguments bundle rather than a field, so it survives when the system
     * recreates the fragment through the no-arg constructor; onViewCreated reads it back as a
     * Serializable.
     */
    constructor(model: DetailsItem) : this() {
        arguments = bundleOf(ARG_MODEL to model)
    }

    override fun getTheme(): Int = Styles.castSheetTheme

    /**
     * These injected fields are filled by injectModalCastView in onViewCreated, so nothing may
     * read them before that call.
     */
    @Inject lateinit var translator: Translator

    @Inject lateinit var prefferedLocale: StateFlow<Locale>

    @Inject lateinit var dependencies: AppConfigProvider

    /**
     * Kept so onDestroyView can drop the adapter; stays null when the arguments lack a usable
     * model, cast data is missing, or the layout has no recycler view.
     */
    private var recyclerView: RecyclerView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(Layouts.castSheet, container)

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the adapter releases the DetailsAdapter and the Context it holds once the view
        // is gone, while the fragment object may live on.
        recyclerView?.adapter = null
    }

    override fun onStart() {
        super.onStart()
        expand()
        // With skipCollapsed set on an expanded sheet, dragging it down hides it directly instead
        // of stopping at a collapsed height.
        getBottomSheetBehavior()?.apply { skipCollapsed = true }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must come before the adapter is built below, because the adapter takes
        // translator and prefferedLocale.
        ExApplication.appComponent().injectModalCastView(this@CastBottomSheet)

        view.background = ColorDrawable(requireContext().getColorCompat(Colors.sheetBackground))
        // Forces the sheet container to fill the parent height; the changed params are assigned
        // back so the layout picks up the new height.
        findBottomSheetLayout()?.apply {
            (layoutParams as CoordinatorLayout.LayoutParams).apply {
                height = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams = this
            }
        }

        val closeBtn = view.findViewById<View>(Ids.closeButton)
        closeBtn.setOnClickListener {
            this.dismiss()
        }

        setMaxWidth()

        // API 33 and above use the typed getSerializable, while older versions cast the untyped
        // result. A missing or wrong-typed argument returns early, leaving only the background and
        // the close button.
        val model = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arguments?.getSerializable(
            ARG_MODEL,
            DetailsItem::class.java
        ) ?: return
        else arguments?.getSerializable(ARG_MODEL) as? DetailsItem ?: return

        // Without cast data the title stays unset and no list is shown.
        val cast = model.modalCastData ?: return

        view.findViewById<TextView>(Ids.title).let {
            // Prefers the series title and falls back to the asset's own title when seriesTitle
            // gives null.
            it.text = model.shortAsset.seriesTitle() ?: model.shortAsset.title
        }

        recyclerView = view.findViewById<RecyclerView>(Ids.recyclerView)?.apply {
            adapter = DetailsAdapter(translator, model, cast, context, prefferedLocale)
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            visibility = View.VISIBLE
        }
    }

    companion object {
        private const val ARG_MODEL = "model"
    }
}
