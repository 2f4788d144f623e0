/*
 * Shows the consent list screen: a RecyclerView fed by ConsentViewModel's items LiveData through
 * OverviewAdapter, a translated title, and a back button whose icon comes from the fragment
 * arguments. The fragment acts as its adapter's ConsentCallback. Row selections arrive in
 * onConsentSelected and, like back clicks, go to the host activity when that host implements
 * ConsentNavigator. The host reference is captured in onAttach and dropped in onDetach. In
 * onViewCreated, injection must run before the title coroutine reads translator, and the title's
 * end margin is set only once the content root has been laid out, so the back button's width is
 * known.
 */
package consent

import app.di.core.ViewModelFactoryProvider
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.gdpr.overview.ConsentCallback
import app.gdpr.overview.DetailedRowViewHolder
import app.gdpr.overview.OverviewAdapter
import app.di.ResourceIds
import app.di.ViewIds
import app.di3.Translator
import app.ui.ListDividerDecoration
import navigation.ConsentNavigator
import tv.norvator.norvator_components.FontImageView
import res.DimenRes
import javax.inject.Inject
import kotlinx.coroutines.launch

class ConsentFragment : Fragment(ResourceIds.consentLayout), ConsentCallback {

    @Inject
    lateinit var translator: Translator

    /**
     * Scoped to this fragment and built by the ViewModelFactoryProvider factory instead of the
     * default one.
     */
    private val viewModel: ConsentViewModel by viewModels(factoryProducer = ViewModelFactoryProvider)

    /**
     * Passing this as the ConsentCallback routes row selections back to onConsentSelected.
     */
    private val gdprAdapter = OverviewAdapter(this)

    /**
     * Found in onViewCreated and null until then, so every use goes through a safe call.
     */
    private var title: AppCompatTextView? = null
    private var back: FontImageView? = null
    /**
     * Set only when the host implements ConsentNavigator; otherwise close and showConsentFragment do
     * nothing.
     */
    private var navigator: ConsentNavigator? = null

    /**
     * Sets the title's end margin to the back button's current width, so a 48 px wide button gives
     * a 48 px marginEnd. The width is meaningful only after layout. Reassigning layoutParams makes
     * the change take effect.
     */
    private fun updateTitleMargin() {
        title?.let {
            val params = it.layoutParams as ViewGroup.MarginLayoutParams
            back?.let { butt -> params.marginEnd = butt.width }
            it.layoutParams = params
        }
    }

    companion object {
        private const val kBackButton = "backButton"

        /**
         * The string is later passed to the back button's setIcon; without this argument, the
         * button keeps the icon from its layout.
         */
        fun newInstance(backButton: String) = ConsentFragment().apply {
            arguments = bundleOf(kBackButton to backButton)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        navigator = context as? ConsentNavigator
    }

    override fun onDetach() {
        super.onDetach()
        navigator = null
    }

    private fun closeOnBack(view: View) {
        navigator?.close()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must come before the launch below, which reads the lateinit translator.
        ExApplication.component.injectConsentFragment(this)

        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(ViewIds.consentList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = gdprAdapter
            // Dividers are drawn only for DetailedRowViewHolder rows, indented by the
            // dividerLeftMargin dimension, and also after the last row.
            addItemDecoration(ListDividerDecoration(view.context).apply {
                appliedViewHolders.addAll(listOf(DetailedRowViewHolder::class.java))
                setLeftMargin(view.context.resources.getDimensionPixelSize(DimenRes.dividerLeftMargin))
                setDrawLastItemDivider(true)
            })
        }

        title = view.findViewById(ViewIds.title)
        back = view.findViewById(ViewIds.back)

        // translate is called inside a coroutine in the fragment's lifecycleScope, and the title
        // text is set once it returns.
        lifecycleScope.launch {
            title?.text = translator.translate("sg.ui.consent")
        }
        arguments?.getString(kBackButton)?.let {
            back?.setIcon(it)
        }
        back?.setOnClickListener(::closeOnBack)

        // the title's end margin follows the back button's width
        val contentRoot = view.findViewById<View>(ViewIds.contentRoot)
        if (ViewCompat.isLaidOut(contentRoot) && !contentRoot.isLayoutRequested) {
            updateTitleMargin() // the root is already laid out, margins need to be updated manually
        } else { // but we're not there yet, let's set the margin once the root is laid out
            contentRoot.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Because the listener removes itself first, the margin is set only once, on
                    // the first layout; later changes to the back button's width are not followed.
                    v.removeOnLayoutChangeListener(this)
                    updateTitleMargin()
                }
            })
        }

        // Observing with viewLifecycleOwner ties updates to this view, and each emitted list
        // replaces the adapter's items.
        viewModel.items.observe(viewLifecycleOwner, ::updateConsents)
    }

    private fun updateConsents(list: List<ConsentRow>) {
        gdprAdapter.setItems(list)
    }

    override fun onConsentSelected(consentId: String) {
        navigator?.showConsentFragment(consentId)
    }
}
