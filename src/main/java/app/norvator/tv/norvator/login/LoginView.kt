/*
 * Declares the callbacks that drive the login screen: login or logout results, device removal,
 * member selection, retry errors, choosing a login type, finishing, and the relogin flag;
 * LoginActivity implements it.
 */
package app.norvator.tv.norvator.login

import app.norvator.tv.norvator.model.common.RetryOSDData
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import di.LoginType

interface LoginView {

    fun onLoginResult(isLoginAction: Boolean)
    suspend fun handleBackPress(): Boolean
    fun showDevices(devices: MutableList<DeviceEntry>, secret: String)
    fun openMembersSelection()
    fun showOsdError(osdData: RetryOSDData)
    fun initFirebase()
    fun finishLogin(withResult: Boolean)
    fun showChooseLoginType(loginTypes: List<LoginType>, shouldReloginOnCancellation: Boolean = false)
    val isReLogin: Boolean
}
