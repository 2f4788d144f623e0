package app.di.core

import app.di.module.AppPreferences
import app.norvator.tv.norvator.model.account.UserDataProvider

/**
 * The signed-in user's session as the preferences and the user data hold it.
 */
class UserSessionHelper(
    val sharedPrefs: AppPreferences,
    val userDataProvider: UserDataProvider,
)
