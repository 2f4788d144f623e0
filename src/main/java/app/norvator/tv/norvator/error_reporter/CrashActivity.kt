/*
 * Screen that shows a crash log and device information passed in as intent extras and lets the
 * user copy both. onCreate reads the CRASH_LOG and DEVICE_INFO extras and puts them into two text
 * views. It wires the copy button to copyToClipboard, which joins both under fixed headings into
 * one plain-text clip and confirms with a toast. The screen reports itself as not trackable and
 * has a fixed event name.
 */
package app.norvator.tv.norvator.error_reporter

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.analytics.TrackableEvent
import activity.base.BaseActivity
import app.di.ResourceIds
import app.di.ViewIds
import com.google.android.material.button.MaterialButton

class CrashActivity : BaseActivity(), TrackableEvent {

    override fun isTrackable(): Boolean {
        return false
    }

    override fun getEventName(): String {
        return "TestCrashActivity"
    }

    companion object {
        /**
         * Intent extra keys that the launching intent has to use; an extra that is missing is read
         * back as null.
         */
        private const val CRASH_LOG = "CRASH_LOG"
        private const val DEVICE_INFO = "DEVICE_INFO"

        private fun copyToClipboard(
            deviceInfo: String?,
            crashLog: String?,
            activity: CrashActivity,
            view: View
        ) {
            val clipboard = activity.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // A null extra is concatenated as the text "null", so a missing device info gives
            // "DEVICE INFO:\nnull\nSTACKTRACE:\n…".
            val clip =
                ClipData.newPlainText("crash_log", "DEVICE INFO:\n" + deviceInfo + "\n" + "STACKTRACE:" + "\n" + crashLog)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(activity, "Copied!", Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResourceIds.activityCrash)

        val crashLog = intent.getStringExtra(CRASH_LOG)
        val deviceInfo = intent.getStringExtra(DEVICE_INFO)

        findViewById<TextView>(ViewIds.crashLogText).text = crashLog
        findViewById<TextView>(ViewIds.deviceInfoText).text = deviceInfo

        // The click lambda passes this activity, not the clicked view, to copyToClipboard, which
        // uses it for the clipboard service and the toast.
        val activity: CrashActivity = this
        findViewById<MaterialButton>(ViewIds.copyButton).setOnClickListener { v ->
            Companion.copyToClipboard(
                deviceInfo,
                crashLog,
                activity,
                v
            )
        }
    }

    override fun getEventParams(): Map<String, String> {
        return TrackableEvent.TrackableEventDefaults.getEventParams(this)
    }

}
