/*
 * Opens the first camera with the requested facing and picks the supported preview size and
 * frame-rate range nearest the request. It streams NV21 preview frames to the detector through one
 * worker thread, using two recycled callback buffers, and drops frames while one is in detection.
 * One lock covers the camera, worker, rotation and frame counter, so start, stop and frame
 * detection never overlap. Call start with a ready surface holder, stop to free the camera, and
 * release to also free the detector.
 */
package camera

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.Camera
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Size
import android.view.Surface
import android.view.SurfaceHolder
import android.view.WindowManager
import app.norvator.tv.norvator.login.qr.ui.CameraNotFoundException
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.math.abs

/**
 * Runs a camera and hands its preview frames to a detector, one at a time on a worker thread
 * (frames that arrive while one is being detected are dropped). Built with [CameraSourceBuilder].
 */
@Suppress("DEPRECATION")
class CameraSource private constructor(
    private val context: Context,
    private val detector: Detector<*>,
    /** The camera side: 0 back, 1 front. */
    val cameraFacing: Int,
    private val requestedWidth: Int,
    private val requestedHeight: Int,
    private val requestedFps: Float,
    private val focusMode: String?,
) {
    /**
     * Held by start, stop and every worker frame task, so no frame is detected while the camera is
     * being opened or released.
     */
    private val lock = Any()
    private var camera: Camera? = null
    private var worker: HandlerThread? = null
    private var rotation = Frame.ROTATION_0
    private var frameId = 0
    /**
     * The preview callback sets it and the worker clears it; volatile so each thread sees the
     * other's write.
     */
    @Volatile private var busy = false

    /** The size of the preview images; known once the camera is started. */
    var previewSize: Size = Size(requestedWidth, requestedHeight)
        private set

    @Throws(IOException::class, CameraNotFoundException::class)
    fun start(holder: SurfaceHolder): CameraSource {
        synchronized(lock) {
            // A second start while running keeps the current camera and returns this.
            if (camera != null) return this
            val cameraId = findCamera() ?: throw CameraNotFoundException()
            val opened = Camera.open(cameraId)
            val parameters = opened.parameters
            // Nearest by summed width and height distance: for a 1024x768 request, 1280x720 scores
            // 256+48=304 and beats 800x600 at 224+168=392.
            val size = parameters.supportedPreviewSizes.minByOrNull {
                abs(it.width - requestedWidth) + abs(it.height - requestedHeight)
            } ?: run {
                opened.release()
                throw IOException("Could not find a suitable preview size.")
            }
            previewSize = Size(size.width, size.height)
            parameters.setPreviewSize(size.width, size.height)
            // Ranges are in thousandths of a frame per second, so 30 fps becomes 30000;
            // [30000,30000] scores 0 and beats [15000,30000] at 15000. With no list the camera's
            // own rate stays.
            parameters.supportedPreviewFpsRange?.minByOrNull { range ->
                abs(requestedFps * 1000 - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX]) +
                    abs(requestedFps * 1000 - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX])
            }?.let { parameters.setPreviewFpsRange(it[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], it[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]) }
            parameters.previewFormat = ImageFormat.NV21
            if (focusMode != null && parameters.supportedFocusModes?.contains(focusMode) == true) parameters.focusMode = focusMode
            setRotation(opened, parameters, cameraId)
            opened.parameters = parameters

            val thread = HandlerThread("CameraSource").apply { start() }
            val handler = Handler(thread.looper)
            // NV21 uses 12 bits per pixel, so 1280x720 needs 1280*720*12/8 = 1382400 bytes, plus
            // one.
            val bufferSize = size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1
            // With two buffers the camera can fill one while the worker still holds the other.
            repeat(2) { opened.addCallbackBuffer(ByteArray(bufferSize)) }
            opened.setPreviewCallbackWithBuffer { data, cam ->
                if (busy) {
                    // The new frame is dropped and its buffer goes straight back to the camera.
                    cam.addCallbackBuffer(data)
                } else {
                    busy = true
                    handler.post {
                        synchronized(lock) {
                            try {
                                // After stop or a restart the camera differs, so a frame from the
                                // old one is skipped and its buffer is not handed back. A frame
                                // posted before start finishes waits on the lock until camera is
                                // set.
                                if (camera === cam) detector.receiveFrame(Frame.Builder()
                                    .setImageData(ByteBuffer.wrap(data), previewSize.width, previewSize.height, ImageFormat.NV21)
                                    .setId(frameId++)
                                    .setTimestampMillis(SystemClock.elapsedRealtime())
                                    .setRotation(rotation)
                                    .build())
                            } finally {
                                // In finally so a detector exception still lets the next frame
                                // through.
                                busy = false
                                if (camera === cam) cam.addCallbackBuffer(data)
                            }
                        }
                    }
                }
            }
            // On failure everything opened is undone and the error rethrown; camera stays null, so
            // start can be tried again.
            try {
                opened.setPreviewDisplay(holder)
                opened.startPreview()
            } catch (e: Exception) {
                opened.setPreviewCallbackWithBuffer(null)
                opened.release()
                thread.quitSafely()
                throw e
            }
            camera = opened
            worker = thread
        }
        return this
    }

    fun stop() {
        synchronized(lock) {
            camera?.apply {
                stopPreview()
                setPreviewCallbackWithBuffer(null)
                release()
            }
            // Still-queued worker tasks now see no camera and skip detection; quitSafely lets them
            // run, then ends the thread.
            camera = null
            worker?.quitSafely()
            worker = null
        }
    }

    fun release() {
        stop()
        detector.release()
    }

    private fun findCamera(): Int? {
        val info = Camera.CameraInfo()
        for (i in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(i, info)
            // The first camera with a matching facing wins. If none matches, the result is null,
            // which start turns into CameraNotFoundException.
            if (info.facing == cameraFacing) return i
        }
        return null
    }

    /** Turns the preview with the display, and tells the detector how the frames are turned. */
    private fun setRotation(camera: Camera, parameters: Camera.Parameters, cameraId: Int) {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val degrees = when (windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        val info = Camera.CameraInfo().also { Camera.getCameraInfo(cameraId, it) }
        val angle: Int
        val displayAngle: Int
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the display angle is turned back: orientation 270
            // with the display at 0 gives angle 270 and display angle 90.
            angle = (info.orientation + degrees) % 360
            displayAngle = (360 - angle) % 360
        } else {
            // A back camera at orientation 90 with the display turned 90 gives angle 0; the +360
            // keeps the difference non-negative.
            angle = (info.orientation - degrees + 360) % 360
            displayAngle = angle
        }
        // Quarter turns, 0 to 3, as the Frame rotation constants count them.
        rotation = angle / 90
        camera.setDisplayOrientation(displayAngle)
        parameters.setRotation(angle)
    }

    /** Collects the settings of a [CameraSource]: camera side, preview size, frame rate and focus mode. */
    class CameraSourceBuilder(private val context: Context, private val detector: Detector<*>) {
        /**
         * Defaults: back camera, 1024x768, 30 fps and no focus mode.
         */
        private var facing = 0
        private var width = 1024
        private var height = 768
        private var fps = 30.0f
        private var focusMode: String? = null

        fun setFacing(facing: Int) = apply { this.facing = facing }

        fun setRequestedPreviewSize(width: Int, height: Int) = apply {
            this.width = width
            this.height = height
        }

        fun setRequestedFps(fps: Float) = apply { this.fps = fps }

        fun setFocusMode(mode: String) = apply { focusMode = mode }

        fun build(): CameraSource = CameraSource(context, detector, facing, width, height, fps, focusMode)
    }
}
