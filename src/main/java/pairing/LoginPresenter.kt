package pairing

interface LoginPresenter {
    /**
     * Both values may be null, and the implementation treats null or empty as an error.
     */
    fun loginWithCredentials(login: String?, password: String?)
    fun pairWithCode(pairingCode: String)
    fun onDestroy()
}
