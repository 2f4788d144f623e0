/*
 * Lazily builds a flow that joins entitlements with the last app version from preferences into
 * UserInfoModel, emitting after both sources emit and again on any change; products and offers are
 * null while entitlements are null.
 */
package app.di3

import app.core.EntitlementsRepository
import app.di.module.AppPreferences
import app.norvator.tv.norvator.model.UserInfoModel
import kotlinx.coroutines.flow.combine

class UserInfoHolder(
    entitlementsController: EntitlementsRepository, sharedPrefs: AppPreferences
) {

    val userInfo by lazy {
        entitlementsController.entitlements.combine(sharedPrefs.asPreferencesFlow {
            getLastAppVersion()
        }) { a, b ->
            UserInfoModel(a?.products,a?.offers, b)
        }
    }
}
