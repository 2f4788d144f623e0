package app.norvator.tv.norvator.player.suggestions

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.di.ResourceIds
import app.di.ViewIds
import app.di.core.AssetDataCollector
import app.di3.Translator
import app.helpers.viewScope
import app.suggestions.SuggestionAdapter
import app.suggestions.SuggestionCallback
import tv.norvator.norvator_components.FontImageView
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.StateFlow
import java.util.Locale

class SuggestionsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    private var adapter: SuggestionAdapter? = null
    private val counter: TextView
    private val back: FontImageView
    private val containerTitle: TextView
    private val suggestionRecyclerView: RecyclerView
    lateinit var translator: Translator
    lateinit var preferredLocale: StateFlow<Locale?>
    lateinit var assetDataCollector: AssetDataCollector

    init {
        // Inflating with this as the root attaches the children, so the findViewById calls below
        // can find them.
        inflate(context, ResourceIds.viewSuggestions, this)
        // Injection fills the lateinit fields. It must run before bind or setCounter, or they
        // throw UninitializedPropertyAccessException.
        ExApplication.diComponent.injectSuggestionsView(this)
        counter = findViewById(ViewIds.counter)
        back = findViewById(ViewIds.back)
        containerTitle = findViewById(ViewIds.containerTitle)
        suggestionRecyclerView = findViewById(ViewIds.suggestionRecyclerView)
    }

    private fun setupRecyclerView(nextAssetsModel: NextAssetsModel, callback: SuggestionCallback) {
        // The locale is read once here, so a later change to preferredLocale reaches the adapter
        // only when bind runs again. Each bind also replaces the adapter and layout manager.
        adapter = SuggestionAdapter(
            assetDataCollector,
            nextAssetsModel,
            callback,
            translator,
            preferredLocale.value
        )
        suggestionRecyclerView.adapter = adapter
        suggestionRecyclerView.layoutManager = LinearLayoutManager(
            suggestionRecyclerView.context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
    }

    private fun setupViews(callback: SuggestionCallback) {
        containerTitle.text = translator.translate( "sg.ui.endlessplay")
        back.setOnClickListener { callback.onViewAllClicked() }
    }

    fun bind(
        nextAssetsModel: NextAssetsModel,
        callback: SuggestionCallback
    ) {
        setupViews(callback)
        setupRecyclerView(nextAssetsModel, callback)
    }

    /**
     * A null count clears the label at once. A number is set later from a coroutine in uiScope,
     * because translateWithPlaceholders runs there.
     */
    fun setCounter(sentences: Int?) {
        sentences?.let {
            viewScope.launch {
                counter.text = translator.translateWithPlaceholders(
                    key = "sg.ui.player.binge.label",
                    placeholders = arrayOf<Any>(it)
                )
            }
        } ?: run {
            counter.text = ""
        }
    }
}
