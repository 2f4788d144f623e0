/*
 * Treats the consent with id "messaging" as the push consent.
 */
package consent

import app.norvator.tv.norvator.model.tvapi.provision.Consent

private fun Consent.isMessagingConsent() = id == "messaging"

fun Consent.isPushConsent() = isMessagingConsent()
