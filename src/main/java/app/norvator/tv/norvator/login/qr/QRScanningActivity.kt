/*
 * onCreate builds the screen, starts collecting the view model's three pairing events, then starts
 * the scanner at once or after the camera permission is granted. A scanned code goes to connect
 * with no device to remove. The view model answers with success, an error, or a full device list.
 * A full list opens a picker whose choice calls connect again with the same code and the chosen
 * device's id. The activity's start, resume, pause, stop and destroy are passed on to the scanner
 * while it exists.
 */
package app.norvator.tv.norvator.login.qr

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.di.QrScanner
import app.di.injector.TvBaseActivity
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.login.qr.ui.CameraSourcePreview
import app.norvator.tv.norvator.login.qr.ui.GraphicOverlay
import app.norvator.tv.norvator.model.tvapi.DeviceList
import app.pairing.PairingViewModel
import barcode.BarcodeGraphic
import kotlinx.coroutines.launch

/**
 * Scans the QR code a TV shows and confirms the pairing of that TV with this account. When the
 * account has no free device slot, the user picks a device to remove and the pairing is sent again.
 */
class QRScanningActivity : TvBaseActivity() {

    /** What the scanner reports. */
    interface QrScanCallback {
        fun onScanned(qrCode: String?)
        fun onLowStorage()
        fun showTranslatedMessage(translationKey: String)
    }

    /**
     * Built from the application's factory on first use; the view model is kept across
     * configuration changes by ViewModelProvider.
     */
    private val viewModel: PairingViewModel by lazy {
        ViewModelProvider(this, ExApplication.getViewModelFactory())[PairingViewModel::class.java]
    }

    /**
     * Stays null until startScanner runs, so the lifecycle calls below do nothing before the
     * permission is granted.
     */
    private var scanner: QrScanner? = null
    private lateinit var status: TextView
    private lateinit var progress: ProgressBar

    /**
     * The scanner may call from the camera thread, so each method moves its work to the UI thread.
     */
    private val callback = object : QrScanCallback {
        override fun onScanned(qrCode: String?) {
            // Null or blank detections are dropped.
            if (qrCode.isNullOrBlank()) return
            // Detections come from the camera thread.
            runOnUiThread { connect(qrCode, null) }
        }

        override fun onLowStorage() {
            runOnUiThread { showTranslatedMessage("sg.ui.account.qr.low_storage") }
        }

        override fun showTranslatedMessage(translationKey: String) {
            runOnUiThread { showStatus(translator.translate(translationKey)) }
        }
    }

    /**
     * Registered as a field because activity result launchers must be registered before the
     * activity is started. A refusal leaves only a status message.
     */
    private val cameraPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startScanner() else callback.showTranslatedMessage("sg.ui.account.qr.camera.permission")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_scanning)
        status = findViewById(R.id.qr_status)
        progress = findViewById(R.id.qr_progress)
        findViewById<View>(R.id.qr_close).setOnClickListener { finish() }
        showStatus(translator.translate("sg.ui.account.qr.scan"))
        observePairing()

        // With the permission already granted the scanner starts at once; otherwise it starts in
        // the permission callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScanner()
        } else {
            cameraPermission.launch(Manifest.permission.CAMERA)
        }
    }

    private fun startScanner() {
        val preview = findViewById<CameraSourcePreview>(R.id.qr_preview)
        val overlay = findViewById<GraphicOverlay<BarcodeGraphic>>(R.id.qr_overlay)
        scanner = QrScanner(preview, overlay, callback).also {
            it.createView(this)
            // Started here when the permission came after onResume.
            if (lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) it.onResume()
        }
    }

    private fun connect(data: String, removeDeviceId: String?) {
        // The lambda shows the spinner; each of the three collectors hides it again.
        viewModel.connect(data, removeDeviceId) { progress.isVisible = true }
    }

    private fun observePairing() {
        lifecycleScope.launch {
            // Success sets RESULT_OK before the dialog opens, so the caller sees success however
            // the dialog is closed. OK or cancel then finishes the screen.
            viewModel.pairingSuccess.collect {
                viewModel.onConnectionFinished()
                progress.isVisible = false
                setResult(Activity.RESULT_OK)
                AlertDialog.Builder(this@QRScanningActivity)
                    .setMessage(translator.translate("sg.ui.account.qr.accepted"))
                    .setPositiveButton(translator.translate("sg.ui.action.ok")) { _, _ -> finish() }
                    .setOnCancelListener { finish() }
                    .show()
            }
        }
        lifecycleScope.launch {
            // The status line shows the translated message with the error code appended. The
            // screen stays open for another scan.
            viewModel.onError.collect { (messageKey, errorCode) ->
                viewModel.onConnectionFinished()
                progress.isVisible = false
                showStatus(translator.translateAppendErrorCode(messageKey, errorCode))
            }
        }
        lifecycleScope.launch {
            // The scanned data comes back with the device list so the same pairing can be sent
            // again.
            viewModel.maxDeviceEvent.collect { (data, deviceList) ->
                viewModel.onConnectionFinished()
                progress.isVisible = false
                askDeviceToRemove(data, deviceList)
            }
        }
    }

    private fun askDeviceToRemove(data: String, deviceList: DeviceList) {
        // Only removable devices other than this one are offered. If none qualify, the dialog
        // shows just its title and the cancel button.
        val devices = deviceList.devices.filter { it.removable && it.id != deviceList.currentDeviceId }
        // Picking item i resends the same data with devices[i].id. Cancel sends nothing.
        AlertDialog.Builder(this)
            .setTitle(translator.translate("sg.ui.devices.remove.title"))
            .setItems(devices.map { it.name ?: it.id }.toTypedArray()) { _, index -> connect(data, devices[index].id) }
            .setNegativeButton(translator.translate("sg.ui.action.cancel"), null)
            .show()
    }

    private fun showStatus(text: String) {
        status.text = text
    }

    override fun onStart() {
        super.onStart()
        scanner?.onStart()
    }

    override fun onResume() {
        super.onResume()
        scanner?.onResume()
    }

    override fun onPause() {
        // Pause, stop and destroy reach the scanner before super, the reverse of start and resume.
        scanner?.onPause()
        super.onPause()
    }

    override fun onStop() {
        scanner?.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        scanner?.onDestroy()
        // Cleared so that no later lifecycle call reaches a destroyed scanner.
        scanner = null
        super.onDestroy()
    }

    companion object {
        /**
         * The intent ScannerInformationActivity launches for a result.
         */
        fun createIntent(context: Context): Intent = Intent(context, QRScanningActivity::class.java)
    }
}
