package app.injection2

import app.di.module.AppPreferences

/**
 * The member choice setting: whether the member list opens at each start (the same preference as
 * the switch of the member list).
 */
class MemberChoiceSettings(private val sharedPrefs: AppPreferences) {

    fun isEnabled(): Boolean = sharedPrefs.displayMembersScreenAtEachStart

    fun setEnabled(enabled: Boolean) {
        sharedPrefs.displayMembersScreenAtEachStart = enabled
    }
}
