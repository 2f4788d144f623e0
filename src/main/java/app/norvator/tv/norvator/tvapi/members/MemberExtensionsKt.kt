/*
 * Activity-level helpers for the member screens: one checks whether the device is rooted and may
 * show an error dialog, the other hands an optional member id back to the calling activity.
 */
package app.norvator.tv.norvator.tvapi.members

import android.app.Activity
import android.content.Intent
import app.ui.navbar.BaseActivity
import app.di.core.DialogUtils
import environment.Environment

fun BaseActivity.checkRootedDevice() {
    if (deviceTestHelper.isInRootCheckingMode) {
        deviceTestHelper.checkRootedDevice(Environment(this).logger)
        if (deviceTestHelper.isDeviceRooted && deviceTestHelper.isInRootedErrorMode) {
            val code = translator.translateAppendErrorCode("sg.ui.error.device.rooted", "016")
            DialogUtils.showMessageDialog(this, code)
        }
    }
}

/**
 * Without an id the result is still RESULT_OK, carrying an intent with no extras.
 */
fun setMemberResult(activity: Activity, memberId: String?) {
    Intent().apply {
        memberId?.let {
            putExtra("id_key", memberId)
        }
        activity.setResult(Activity.RESULT_OK, this)
    }
}
