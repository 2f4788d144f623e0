/*
 * Lets overview rows report which consent the user picked.
 */
package app.gdpr.overview

internal interface ConsentCallback {
    fun onConsentSelected(consentId: String)
}
