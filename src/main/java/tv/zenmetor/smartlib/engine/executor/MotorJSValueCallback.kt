/*
 * JSValue callback hook that ignores its argument and calls notifyCallback.
 */
package tv.zenmetor.smartlib.engine.executor

import com.hippo.quickjs.android.JSValue
import common.Callback

open class MotorJSValueCallback : Callback() {
    open fun callback(callback: JSValue) {
        notifyCallback()
    }
}
