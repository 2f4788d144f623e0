package app.session

import app.di.module.AppPreferences
import kotlinx.coroutines.flow.Flow

/** Whether the account has members (profiles), as the provisions last stored it. */
class MembersEnabledChecker(private val prefs: AppPreferences) {
    fun observe(): Flow<Boolean> = prefs.asPreferencesFlow { areMembersEnabled }
}
