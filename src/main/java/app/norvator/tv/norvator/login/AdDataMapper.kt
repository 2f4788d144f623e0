/*
 * Login flow contract: start or repeat login, list allowed login types, handle activity results,
 * and pair a device picked from a list.
 */
package app.norvator.tv.norvator.login

import android.content.Intent
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import di.LoginType

interface AdDataMapper {

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, doOnResult: () -> Unit)

    fun relogin(shouldReloginOnCancellation: Boolean)

    fun startLogin(isBackPressed: Boolean = false)


    fun getLoginMethods(): List<LoginType>

    fun onDeviceSelected(loggedDevice: DeviceEntry, secret: String)

}
