/*
 * String callback hook that ignores the ticket and calls notifyCallback.
 */
package tv.zenmetor.smartlib.engine.executor

import common.Callback

open class MotorJSStringCallback : Callback() {
    open fun callback(ticket: String) {
        notifyCallback()
    }
}
