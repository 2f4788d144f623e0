package navigation

/**
 * Navigation of the consent screens, implemented by the activity hosting them.
 */
interface ConsentNavigator {
    fun showConsentFragment(consentId: String)

    fun showSettingsFragment()

    fun close()
}
