package members

import app.di.module.AppPreferences

/** After a login, the user picks a member (profile) when the account has members. */
class MemberSelectionUseCase(private val sharedPrefs: AppPreferences) {
    fun isEnabled(): Boolean = sharedPrefs.areMembersEnabled
}
