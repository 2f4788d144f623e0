package app.norvator.tv.norvator.login

import app.analytics.AnalyticsTracker
import app.norvator.tv.norvator.model.UserInfoModel
import app.di.module.AppPreferences
import zenvoto.ZenvotoHelper
import kotlinx.coroutines.flow.FlowCollector

/**
 * For each user-info value, tracks it and registers an Zenvoto contact from the session name, else
 * the stored user name. No contact is set when both are null.
 */
internal class UserInfoCollector(
    private val analyticsTracker: () -> AnalyticsTracker,
    private val zenvotoHelper: ZenvotoHelper,
    private val sharedPrefs: AppPreferences,
    private val sessionName: String?
) : FlowCollector<UserInfoModel> {
    override suspend fun emit(value: UserInfoModel) {
        analyticsTracker().trackUserInfo(value)
        (sessionName ?: sharedPrefs.userName)?.let {
            zenvotoHelper.setupContact(
                it
            )
        }
    }
}
