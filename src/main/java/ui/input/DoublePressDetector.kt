/*
 * Watches two-finger touches and calls the callback when a second finger is held longer than 1.5
 * seconds while another pointer stays down. Events must arrive in order through onTouchEvent.
 */
package ui.input

import android.view.MotionEvent

class DoublePressDetector(private val onLongDoublePress: () -> Unit) {

    companion object {
        private const val TOUCH_MIN_TIME = 1_500L
    }

    private var onToucheTime: Long? = null
    private var primaryPointerId: Int = -1
    private var secondaryPointerId: Int = -1

    fun onTouchEvent(event: MotionEvent) {
        handlePointerEvent(event)
    }

    private fun handlePointerEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                primaryPointerId = event.getPointerId(0)
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                (event.getPointerId(event.actionIndex))
                    .also { secondaryPointerId = it }
                onToucheTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_UP -> {
                onToucheTime = null
                primaryPointerId = -1
            }
            MotionEvent.ACTION_POINTER_UP -> {

                // If the first finger lifts first, the second becomes primary, so the check below
                // still sees a pointer down.
                if (event.getPointerId(event.actionIndex) == primaryPointerId) {
                    primaryPointerId = secondaryPointerId
                }

                // For example, finger A goes down, B goes down at 0 ms and B lifts at 2000 ms:
                // 2000 > 1500 and A is still primary, so the callback fires.
                onToucheTime?.let { longTouchTime ->
                    if (System.currentTimeMillis() - longTouchTime > TOUCH_MIN_TIME && primaryPointerId != -1) {
                        onLongDoublePress()
                    }
                }

                // Clearing the start time means each second-finger press can trigger at most once.
                onToucheTime = null
                secondaryPointerId = -1
            }
        }
    }

}
