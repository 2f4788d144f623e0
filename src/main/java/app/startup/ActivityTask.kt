/*
 * Defines startup work run against an Activity, ordered by priority within create and resume
 * stages.
 */
package app.startup

import android.app.Activity

interface ActivityTask {
    fun execute(activity: Activity)

    fun stage(): Stage

    fun isEnabled(): Boolean

    val priority: Int

    enum class Stage(val priority: Int) {
        CREATE(0),
        RESUME(1000)
    }
}
