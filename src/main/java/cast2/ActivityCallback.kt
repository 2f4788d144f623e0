/*
 * Callback contract for code that needs a BaseActivity once it is ready.
 */
package cast2

import app.ui.navbar.BaseActivity

interface ActivityCallback {
    fun onActivityReady(activity: BaseActivity)
}
