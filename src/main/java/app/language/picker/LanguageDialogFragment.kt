/*
 * Bottom sheet that shows the available languages from a LanguagesModel passed in its arguments,
 * under a translated title and description. Choosing a language posts the code as a fragment
 * result and closes the sheet. The close button only dismisses. Injection happens in onViewCreated
 * and must come before any translator call.
 */
package app.language.picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.lang.LanguagesModel
import app.di3.Translator
import app.ui.extensions.expand
import app.ui.extensions.setMaxWidth
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import javax.inject.Inject

class LanguageDialogFragment(): BottomSheetDialogFragment() {

    /**
     * Filled only by the injection call in onViewCreated, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject internal lateinit var translator: Translator

    private var recyclerView: RecyclerView? = null

    override fun getTheme() = R.style.norvator_langCarousel_dialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_language_dialog, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter drops the view's reference to it and to the click listener, which
        // captures this fragment, once the view is gone.
        recyclerView?.adapter = null
    }

    override fun onStart() {
        super.onStart()
        expand()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before the translate calls below, which need the injected translator.
        ExApplication.appComponent().injectLanguageDialogFragment(this)

        view.findViewById<View>(R.id.close)
            .setOnClickListener(::onCloseClicked)

        view.findViewById<TextView>(R.id.title).text = translator.translate("sg.ui.language")

        view.findViewById<TextView>(R.id.description).text = translator.translate("sg.ui.language.desc")

        setMaxWidth()

        // Throws if the fragment was built with the no-argument constructor and no arguments were
        // set, or if ARG_MODEL is missing.
        val model = requireArguments().get(ARG_MODEL) as LanguagesModel

        recyclerView = view.findViewById<RecyclerView>(R.id.recycler)?.also {
            it.adapter = LanguageAdapter(model.availableLanguages, clickListener)
        }
    }

    /**
     * Initialized when the fragment is constructed, so it is ready when onViewCreated builds the
     * adapter.
     */
    private val clickListener = LanguageAdapter.ItemClickListener { onLanguageSelected(it) }

    private fun onLanguageSelected(langCode: String) {
        // A parent listening on "select_lang" reads the code under "result_chosen_lang".
        // Dismissing right after means only one selection is delivered per sheet.
        setFragmentResult("select_lang", bundleOf("result_chosen_lang" to langCode))
        dismiss()
    }

    private fun onCloseClicked(v: View) {
        dismiss()
    }

    companion object {
        private const val ARG_MODEL = "arg_model"
    }

    /**
     * Storing the model in arguments lets it survive recreation, where the system calls the
     * no-argument constructor. bundleOf accepts it only if the model is a type a Bundle can hold.
     */
    constructor(model: LanguagesModel) : this() {
        arguments = bundleOf(
            ARG_MODEL to model
        )
    }

}
