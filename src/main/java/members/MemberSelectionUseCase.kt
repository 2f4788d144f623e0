package members

import app.di.module.AppPreferences

/**
 * Whether the member picker is to be shown after login: the account has members, and either the
 * user asked for the picker at each start or no member is chosen yet.
 */
class MemberSelectionUseCase(private val sharedPrefs: AppPreferences) {

    fun isEnabled(): Boolean =
        sharedPrefs.areMembersEnabled &&
            (sharedPrefs.displayMembersScreenAtEachStart || sharedPrefs.memberId == "0" || sharedPrefs.memberId == "-1")
}
