/*
 * Shows search results for a VOD query handed over in the launching intent. The query is read
 * lazily and wrapped as a SearchComponent inside a BottomComponent. ComponentNavigator then shows
 * it through the fragment manager, and the action bar title is set to the query text. Analytics
 * params carry the query and an optional page id from the same intent.
 */
package app.norvator.tv.norvator.field_search

import android.os.Bundle
import activity.base.BaseActivity
import app.di.ViewIds
import app.norvator.tv.norvator.model.tvapi.components.BottomComponent
import app.norvator.tv.norvator.model.tvapi.components.SearchComponent
import app.norvator.tv.norvator.model.vod.VodQuery
import app.norvator.tv.norvator.tvapi.ComponentNavigator

class FieldSearchActivity : BaseActivity() {
    companion object {
        private const val kExtraSearchQuery = "extra_query"
    }

    /**
     * Read on first use. Callers must put a VodQuery under kExtraSearchQuery, or the cast throws
     * when onCreate, onPostCreate or getEventParams first reads it.
     */
    private val searchQuery: VodQuery by lazy {
        intent.extras?.getSerializable(kExtraSearchQuery) as VodQuery
    }

    override fun getEventName(): String = "search"

    /**
     * search_query is always present; page_id is added only when the intent has a string extra of
     * that name.
     */
    override fun getEventParams(): Map<String, String> = hashMapOf(
            "search_query" to searchQuery.query
    ).apply {
        intent?.extras?.getString("page_id")?.apply {
            put("page_id", this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActivity()

        getContentLayout()?.apply {
            id = ViewIds.field_search_container
            // The search component gets an empty first argument plus the query's text, label and
            // asset id; the same page_id extra goes to the navigator for analytics.
            val component = BottomComponent(
                    navigation = SearchComponent("", query = searchQuery.query, category = searchQuery.label, assetId = searchQuery.assetId)
            )
            with(ComponentNavigator) { supportFragmentManager.showBottomComponent(
                bottomComponent = component,
                analyticsPageId = intent.extras?.getString("page_id")
            ) }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(false)
            title = searchQuery.query
        }
    }
}
