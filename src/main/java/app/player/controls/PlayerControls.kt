/*
 * Gesture-driven commands issued by GestureHandler: ten-second skips, swipes, pinch zoom and
 * control visibility changes.
 */
package app.player.controls

interface PlayerControls {

    fun on10SecBackward(withAnimation: Boolean = true)
    fun on10SecForward(withAnimation: Boolean = true)

    fun onSwipe(direction: GestureHandler.SwipeDirection)

    fun zoomIn()
    fun zoomOut()

    fun changeControlsVisibility(forceHide: Boolean = false, withAnimation: Boolean = true)
}
