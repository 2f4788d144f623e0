/*
 * Holds fragment analytics helpers: an event-name prefix for auth flows, two input patterns, and a
 * list of event names already sent. That list is stored in the fragment's arguments Bundle.
 */
package app.analytics

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import kotlin.text.Regex

/**
 * Register and SimpleSignup share "create_account_". Other values give null, and the underscore is
 * appended only to a non-null name.
 */
fun AuthenticationFunction.baseEventName(): String? =
    when (this) {
        AuthenticationFunction.Login -> "login"
        AuthenticationFunction.Register -> "create_account"
        AuthenticationFunction.SimpleSignup -> "create_account"
        AuthenticationFunction.Voucher -> "voucher"
        else -> null
    }?.let { "${it}_" }

val emailRegex = Regex("^([a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+)\$")

val phoneRegex = Regex("^(?:(0[0-9]{9,10}|[1-9][0-9]{8}))\$")


private const val SENT_EVENTS_KEY = "sent_events_key"

private fun Fragment.getSentEvents() = arguments?.getStringArrayList(SENT_EVENTS_KEY) ?: ArrayList()

fun Fragment.hasSentEvent(eventName: String) = getSentEvents().contains(eventName)

/**
 * getSentEvents may return a new list, so the arguments must be written back. A repeated name is
 * appended again.
 */
fun Fragment.markEventSent(eventName: String) {
    val list = getSentEvents()
    list.add(eventName)
    arguments = (arguments ?: Bundle()).apply {
        putStringArrayList(SENT_EVENTS_KEY, list)
    }
}
