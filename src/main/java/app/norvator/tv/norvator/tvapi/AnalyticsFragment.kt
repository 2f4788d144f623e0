/*
 * A base fragment that gets its dependencies injected in onCreate and, from onResume, reports one
 * analytics access event per fragment instance. Subclasses opt in by returning a non-blank event
 * name. getEventParams gives a page_id entry only for a ComponentFragment, built from the page_id
 * argument and currentPageId. A key_event_sent flag written into the arguments bundle keeps later
 * resumes from sending the event again.
 */
package app.norvator.tv.norvator.tvapi

import android.os.Bundle
import app.analytics.AnalyticsTracker
import app.analytics.TrackableEvent
import app.di.core.AppComponentProvider
import app.di.module.AppPreferences
import app.di3.Translator
import app.norvator.tv.norvator.ExApplication
import app.ui.BaseFragment
import features.AppConfigProvider
import javax.inject.Inject

open class AnalyticsFragment : BaseFragment(), TrackableEvent {

    @Inject
    lateinit var translator: Translator

    @Inject
    lateinit var sharedPrefs: AppPreferences

    @Inject
    lateinit var flavorConstants: AppConfigProvider

    open val isEventTrackingEnabled: Boolean
        get() = false

    protected val appAnalytics: AnalyticsTracker
        get() = AppComponentProvider.getAnalyticsTracker()

    /**
     * For a ComponentFragment, "current_page_id" from the arguments is used when present and
     * non-null; otherwise navigationComponent.id. Other fragments give "".
     */
    open val currentPageId: String
        get() {
            if (this is ComponentFragment<*>) {
                return arguments?.let {
                    it.takeIf { bundle -> bundle.containsKey("current_page_id") }
                        ?.getString("current_page_id")
                        ?: navigationComponent.id
                } ?: navigationComponent.id
            }
            return ""
        }

    override fun getEventParams(): Map<String, String>? {
            if (this is ComponentFragment<*>) {
                // Both ids are joined with a comma, e.g. page_id "search" and currentPageId "home"
                // give "search, home"; a missing page_id argument becomes the text "null".
                return mapOf("page_id" to "${arguments?.getString("page_id")}, $currentPageId")
            }
            return null
    }

    override fun getEventName(): String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate, so the lateinit fields are already set while the
        // base class runs its onCreate.
        ExApplication.getInjector().injectAnalyticsFragment(this)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        // With no arguments bundle, the event counts as not yet sent.
        val isEventSent = arguments?.getBoolean("key_event_sent") ?: false
        val pageId = getEventName().takeIf { it.isNotBlank() && !isEventSent }

        pageId?.let { pageId ->
            ExApplication.getAppComponent().getAnalyticsTracker()
                .eventAccess(pageId, getEventParams())

            // A bundle is created if none exists, so the flag is always stored and the event fires
            // only once for this instance.
            arguments = (arguments ?: Bundle()).also { args ->
                args.putBoolean("key_event_sent", true)
            }
        }

        super.onResume()
    }

    companion object
}
