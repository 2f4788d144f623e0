/*
 * Shows pairing instructions and launches QRScanningActivity for a result. Only a RESULT_OK from
 * the scanner is passed back to this screen's caller, after which this screen finishes too. Any
 * other result leaves it open for another try.
 */
package app.norvator.tv.norvator.login.qr

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import activity.BaseAppActivity
import app.di3.Translator
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import javax.inject.Inject

/**
 * Explains how to pair a TV (the TV shows a QR code) and opens the scanner. A confirmed pairing
 * ends this screen too.
 */
class ScannerInformationActivity : BaseAppActivity() {

    /**
     * Set by the injector in onCreate; it must not be read before that call.
     */
    @Inject
    lateinit var translator: Translator

    /**
     * Registered as a field so the launcher exists before the activity starts.
     */
    private val scanner = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the translator is used below.
        ExApplication.getInjector().injectScannerInformationActivity(this)
        setContentView(R.layout.activity_scanner_information)
        findViewById<TextView>(R.id.scanner_info_title).text = translator.translate("sg.ui.account.qr.pair")
        findViewById<TextView>(R.id.scanner_info_text).text = translator.translate("sg.ui.account.qr.info")
        findViewById<TextView>(R.id.scanner_info_close).setOnClickListener { finish() }
        findViewById<TextView>(R.id.scanner_info_scan).apply {
            text = translator.translate("sg.ui.account.qr.scan")
            // Opens the scanner; its outcome arrives in the launcher callback above.
            setOnClickListener { scanner.launch(QRScanningActivity.createIntent(this@ScannerInformationActivity)) }
        }
    }
}
