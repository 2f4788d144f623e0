/*
 * Runs a QR-code camera scanner in step with an activity's lifecycle. createView builds a barcode
 * detector limited to QR codes and a camera source, onResume starts the source into the preview,
 * onPause stops the preview, and onDestroy releases the source. Detected codes reach the callback
 * as raw strings.
 */
package app.di

import android.app.Activity
import android.util.Log
import android.view.View
import app.pairing.ActivityViewHost
import app.norvator.tv.norvator.login.qr.QRScanningActivity
import app.norvator.tv.norvator.login.qr.ui.CameraNotFoundException
import app.norvator.tv.norvator.login.qr.ui.CameraSourcePreview
import app.norvator.tv.norvator.login.qr.ui.GraphicOverlay
import barcode.BarcodeGraphic
import barcode.BarcodeTrackerFactory
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import camera.CameraSource
import util.isGooglePlayServicesAvailable
import java.io.IOException

class QrScanner(
  private val preview: CameraSourcePreview,
  private val graphicOverlay: GraphicOverlay<BarcodeGraphic>,
  private val callback: QRScanningActivity.QrScanCallback
) : ActivityViewHost {

  /**
   * Null until createView builds it, and null again after a failed start or onDestroy; while it is
   * null, starting is a no-op.
   */
  private var cameraSource: CameraSource? = null

  /**
   * Passed as a function reference to the tracker factory, so detections arrive here; the raw
   * value is forwarded unchanged.
   */
  private fun onBarcodeDetected(barcode: Barcode) {
    val qrCode = barcode.rawValue
    callback.onScanned(qrCode)
  }

  private fun startCameraSource() {
    cameraSource?.let {
      // After an IOException, the source is released and cleared, so later resumes do nothing.
      // After CameraNotFoundException, the source is kept and only a translated message is shown.
      try {
        preview.start(it, graphicOverlay)
      } catch (e: IOException) {
        Log.e(TAG, "Unable to start camera source.", e)
        cameraSource?.release()
        cameraSource = null
      } catch (e: CameraNotFoundException) {
        Log.e(TAG, "Unable to start camera source.", e)
        callback.showTranslatedMessage("sg.ui.account.qr.camera.not_found")
      }
    }
  }

  override fun createView(activity: Activity): View? {
    // Without Play services, no source is built, so onResume has nothing to start.
    if (!activity.isGooglePlayServicesAvailable) {
      return null
    }
    val barcodeDetector = BarcodeDetector.Builder(activity.applicationContext)
      .setBarcodeFormats(Barcode.QR_CODE)
      .build()

    val barcodeFactory = BarcodeTrackerFactory(graphicOverlay, ::onBarcodeDetected)
    // MultiProcessor gives each detected barcode its own tracker from the factory.
    barcodeDetector.setProcessor(MultiProcessor.Builder(barcodeFactory).build())

    // A non-operational detector only triggers the low-storage callback; building the camera
    // source still goes ahead.
    if (!barcodeDetector.isOperational) {

      Log.w(TAG, "Detector dependencies are not yet available.")

      callback.onLowStorage()
    }
    // Creates the camera source; it is started in onResume.
    val builder = CameraSource.CameraSourceBuilder(
      activity.applicationContext,
      barcodeDetector
    )
      .setFacing(0)
      .setRequestedPreviewSize(1600, 1024)
      .setRequestedFps(15.0f)
      .setFocusMode("continuous-video")

    cameraSource = builder.build()

    return null
  }

  override fun onStart() {
  }

  override fun onResume() {
    startCameraSource()
  }

  /**
   * Only the preview is stopped, so the same source can be started again on the next resume.
   */
  override fun onPause() {
    preview.stop()
  }

  override fun onStop() {
  }

  override fun onDestroy() {
    cameraSource?.release()
    cameraSource = null
  }


  companion object {
    private const val TAG = "QRScanningActivity"
  }
}
