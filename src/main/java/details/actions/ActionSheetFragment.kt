/*
 * Bottom sheet that lists the actions for one asset and returns the one the user picks. The
 * four-argument constructor stores the actions and asset in the fragment arguments. onViewCreated
 * reads them back, shows the asset title and feeds the actions to an ActionAdapter. Picking an
 * action publishes it as a fragment result and closes the sheet, while the close button only
 * dismisses. The sheet is expanded in onStart, and the adapter is detached in onDestroyView.
 */
package details.actions

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.RecyclerView
import app.di.ResourceIds
import app.di.StringIds
import app.di.ViewIds
import app.di3.Translator
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.tvapi.details.view.DetailsActionView
import app.ui.extensions.expand
import app.ui.extensions.setMaxWidth
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import features.AppConfigProvider

class ActionSheetFragment : BottomSheetDialogFragment {

    private val translator: Translator
    private val flavorConstants: AppConfigProvider

    private var recyclerView: RecyclerView? = null

    /**
     * Kept as one field so the adapter reports every selection to onActionSelected.
     */
    private val callback = ActionAdapter.ActionListener { actionType ->
        onActionSelected(actionType)
    }

    constructor(translator: Translator, flavorConstants: AppConfigProvider) {
        this.translator = translator
        this.flavorConstants = flavorConstants
    }

    /** The one the system uses when it recreates the sheet; the arguments come back with it. */
    constructor() : this(ExApplication.appComponent.translator, ExApplication.config())

    constructor(
        translator: Translator,
        flavorConstants: AppConfigProvider,
        actions: List<DetailsActionView.ActionType>,
        asset: ShortAsset
    ) : this(translator, flavorConstants) {
        // Kept in the arguments rather than in fields so they come back when the system recreates
        // the sheet through the no-argument constructor. They are read back with getSerializable,
        // so both values need to be Serializable.
        arguments = bundleOf(
            ACTIONS_TYPES to actions,
            ACTION_TYPE_ASSET to asset
        )
    }

    private fun onActionSelected(actionType: DetailsActionView.ActionType) {
        // Whoever listens for the result must use these same request and result keys, which are
        // written out here rather than taken from the companion constants.
        setFragmentResult("req_action_type", bundleOf("result_action_type" to actionType))
        dismiss()
    }

    override fun getTheme(): Int = StringIds.actionSheetTheme

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(ResourceIds.actionSheet, container)

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter means the RecyclerView no longer holds the adapter and its holders
        // once the view is gone.
        recyclerView?.adapter = null
    }

    override fun onStart() {
        super.onStart()
        expand()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val arguments = arguments

        // API 33 and later use the typed getSerializable, and older versions use the untyped call.
        // The final cast to a list of ActionType is unchecked, so the types of the elements are
        // not verified.
        val actions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getSerializable(ACTIONS_TYPES, ArrayList::class.java)
        } else {
            arguments?.getSerializable(ACTIONS_TYPES) as? List<*>
        } as? List<DetailsActionView.ActionType>

        val asset = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getSerializable(ACTION_TYPE_ASSET, ShortAsset::class.java)
        } else {
            arguments?.getSerializable(ACTION_TYPE_ASSET) as? ShortAsset
        }

        view.findViewById<View>(ViewIds.closeButton).setOnClickListener {
            onCloseClicked(it)
        }
        // Shows an empty title when the asset is missing.
        view.findViewById<TextView>(ViewIds.sheetTitle).text = asset?.title.orEmpty()
        setMaxWidth()

        // A missing or empty list closes the sheet, but setup continues. An empty list still gets
        // an adapter, and only a null list skips it.
        if (actions.isNullOrEmpty()) {
            dismiss()
        }

        recyclerView = view.findViewById<RecyclerView>(ViewIds.actionList)?.apply {
            if (actions != null) {
                adapter = ActionAdapter(translator, flavorConstants, actions, callback)
            }
        }
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    companion object {
        /**
         * These keys tie the constructor that writes the arguments to onViewCreated, which reads
         * them.
         */
        private const val ACTIONS_TYPES = "action_types"
        private const val ACTION_TYPE_ASSET = "action_type_asset"
    }

}
