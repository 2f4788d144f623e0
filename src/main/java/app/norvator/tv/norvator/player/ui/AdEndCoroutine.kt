/*
 * When executed, tells the activity that the current ad has ended.
 */
package app.norvator.tv.norvator.player.ui

class AdEndCoroutine(
    private val activity: PlayerActivity
) {
    suspend fun execute() {
        activity.handleAdEnd()
    }
}
