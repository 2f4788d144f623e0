/*
 * Factory methods that build the zenvoto objects from their inputs. The helper implementation
 * receives the application, the event, badge and login flows, the coroutine scope and the
 * credentials provider; the API binding returns that same helper, so both names refer to one
 * object.
 */
package zenvoto

import android.app.Application

import app.csat.Action
import app.csat.ActionParser
import app.di.module.AppPreferences
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.consumable.Consumable

import kotlinx.coroutines.CoroutineScope

import kotlinx.coroutines.flow.MutableStateFlow

internal class ZenvotoModule {

    /**
     * The helper instance itself serves as ZenvotoApi, so both bindings share one object.
     */
    fun provideZenvotoApi(zenvotoHelper: ZenvotoHelper): ZenvotoApi = zenvotoHelper

    fun provideCredentialsProvider(fieldId: Int, appId: String) = ZenvotoCredentialsProviderImpl(fieldId, appId)

    fun provideZenvotoHelper(application: Application, zenvotoEventFlow: MutableStateFlow<Consumable<Action?>>, zenvotoEventBuilder: ActionParser, sharedPref: AppPreferences, badgeEvent: MutableStateFlow<Int>, scope: CoroutineScope, zenvotoCredentialsProviderImpl: ZenvotoCredentialsProviderImpl, loginEvent: MutableStateFlow<String>): ZenvotoHelper {
        // The cast throws ClassCastException if the application is not an ExApplication.
        return ZenvotoHelperImpl(
            application as ExApplication, zenvotoEventFlow, zenvotoEventBuilder, sharedPref, badgeEvent, scope, zenvotoCredentialsProviderImpl, loginEvent
        )
    }

    /**
     * Each call creates a separate flow starting at 0, so only holders of the same instance see
     * the same badge count.
     */
    fun provideBadgeEvent(): MutableStateFlow<Int> {
        return MutableStateFlow(0)
    }
}
