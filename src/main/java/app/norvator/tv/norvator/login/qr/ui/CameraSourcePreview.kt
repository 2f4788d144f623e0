/*
 * Two flags gate the camera start: start() records the source and sets startRequested, and the
 * surface callback sets surfaceAvailable. startIfReady runs from start(), from surfaceCreated and
 * from each layout. It starts the camera only when both flags hold. It then gives the overlay the
 * preview size turned to the screen's orientation, and clears the request so later layouts do not
 * start the camera again. stop leaves the source in place; release drops it.
 */
package app.norvator.tv.norvator.login.qr.ui

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import camera.CameraSource
import java.io.IOException

/**
 * Shows the camera's preview, fitted to the view, with the [GraphicOverlay] above it; the camera
 * starts once both the source is given and the preview surface exists.
 */
class CameraSourcePreview(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    private val surfaceView = SurfaceView(context)
    /**
     * Cleared after a successful start. If the start throws it stays set, so the next surface or
     * layout pass tries again.
     */
    private var startRequested = false
    /**
     * False again after surfaceDestroyed, so a start waits for a new surface.
     */
    private var surfaceAvailable = false
    private var cameraSource: CameraSource? = null
    private var overlay: GraphicOverlay<*>? = null

    init {
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                surfaceAvailable = true
                // Failures here are only logged, since a surface callback has no caller to throw
                // to.
                try {
                    startIfReady()
                } catch (e: IOException) {
                    Log.e(TAG, "Could not start camera source.", e)
                } catch (e: CameraNotFoundException) {
                    Log.e(TAG, "Could not find camera.", e)
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                surfaceAvailable = false
            }
        })
        addView(surfaceView)
    }

    /** Starts [cameraSource] in this preview, drawing [overlay] over it; throws when no camera is found. */
    @Throws(IOException::class, CameraNotFoundException::class)
    fun start(cameraSource: CameraSource, overlay: GraphicOverlay<*>) {
        this.overlay = overlay
        this.cameraSource = cameraSource
        startRequested = true
        // Starts at once if the surface exists. Otherwise surfaceCreated or the next layout starts
        // it. Exceptions from this call reach the caller of start.
        startIfReady()
    }

    fun stop() {
        // The source is kept, but the request flag is already clear, so only another start() runs
        // it again.
        cameraSource?.stop()
    }

    fun release() {
        cameraSource?.release()
        cameraSource = null
    }

    private fun startIfReady() {
        val source = cameraSource ?: return
        if (!startRequested || !surfaceAvailable) return
        source.start(surfaceView.holder)
        overlay?.let { overlay ->
            val size = source.previewSize
            // Example: a 640x480 preview gives the overlay 480x640 in portrait and 640x480 in
            // landscape.
            val min = minOf(size.width, size.height)
            val max = maxOf(size.width, size.height)
            // The preview is turned with the screen: portrait shows the camera's image upright.
            if (isPortrait) overlay.setCameraInfo(min, max, source.cameraFacing) else overlay.setCameraInfo(max, min, source.cameraFacing)
            overlay.clear()
        }
        startRequested = false
    }

    private val isPortrait: Boolean
        get() = context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val size = cameraSource?.previewSize
        // 320x240 is used until a source has a preview size.
        var previewWidth = size?.width ?: 320
        var previewHeight = size?.height ?: 240
        // In portrait the preview's width and height are swapped.
        if (isPortrait) previewWidth = previewHeight.also { previewHeight = previewWidth }
        val viewWidth = right - left
        val viewHeight = bottom - top
        // Fills the view's width, or its height when the scaled image would be too tall.
        var childWidth = viewWidth
        // Example: portrait view 1080x1920, preview 480x640 gives height 1080/480*640 = 1440,
        // which fits. Landscape view 1920x1080, preview 640x480 gives height 1440 > 1080, so the
        // child becomes 1440x1080.
        var childHeight = (viewWidth.toFloat() / previewWidth * previewHeight).toInt()
        if (childHeight > viewHeight) {
            childHeight = viewHeight
            childWidth = (viewHeight.toFloat() / previewHeight * previewWidth).toInt()
        }
        // Every child is placed at the top-left corner with the same size; nothing is centred.
        for (i in 0 until childCount) getChildAt(i).layout(0, 0, childWidth, childHeight)
        // Layout is one of the points where a pending start is retried.
        try {
            startIfReady()
        } catch (e: IOException) {
            Log.e(TAG, "Could not start camera source.", e)
        } catch (e: CameraNotFoundException) {
            Log.e(TAG, "Could not find camera.", e)
        }
    }

    companion object {
        private const val TAG = "CameraSourcePreview"
    }
}
