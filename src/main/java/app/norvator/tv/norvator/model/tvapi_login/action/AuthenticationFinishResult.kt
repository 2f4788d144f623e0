package app.norvator.tv.norvator.model.tvapi_login.action

/** How an authentication flow ended; the label is the translation key to show. */
sealed class AuthenticationFinishResult {
    data class Success(val label: String? = null) : AuthenticationFinishResult()
    data class Error(val label: String? = null) : AuthenticationFinishResult()
    data class LogOut(val label: String? = null) : AuthenticationFinishResult()
}
