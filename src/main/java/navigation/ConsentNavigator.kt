package navigation

/** The host of the consent screens: the settings list, one consent's page, and leaving. */
interface ConsentNavigator {
    fun showConsentFragment(consentId: String)
    fun showSettingsFragment()
    fun close()
}
