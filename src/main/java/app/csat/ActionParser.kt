/*
 * Turns a message type and a JSON payload into an Action, or into null when the needed value is
 * missing.
 */
package app.csat

import app.di.core.CsatUtils
import org.json.JSONObject

class ActionParser(private val csatUtils: CsatUtils) {
    fun parse(type: String, payload: JSONObject): Action? {
        return when {
            // A null from baseurl or from buildUri yields no action.
            type == "CSAT" -> payload.getStringValue("baseurl")?.let { url -> csatUtils.buildUri(url)?.toString()?.let { csatUrl -> Action.CsatAction(csatUrl) } }

            type == PUSH_TO_IN_APP -> payload.getStringValue(INAPP_KEY)?.let(Action::InAppAction)

            else -> run {
                // The fallback order is the top-level url, then the ems default action url, then
                // the first ems action url.
                payload.getStringValue("url") ?: payload.getDefaultActionUrl() ?: payload.getFirstActionUrl()
            }?.let(Action::DeepLinkAction)
        }
    }

    companion object {
        private const val PUSH_TO_IN_APP = "PushToInApp"
        private const val INAPP_KEY = "inapp_campaign_event"
    }
}
