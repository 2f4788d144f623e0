/*
 * Contract for an object that builds a view for an activity and follows its lifecycle.
 */
package app.pairing

import android.app.Activity
import android.view.View

interface ActivityViewHost {
    fun onResume()
    fun onStart()
    fun onPause()
    fun onStop()
    fun onDestroy()

    fun createView(activity: Activity): View?
}
