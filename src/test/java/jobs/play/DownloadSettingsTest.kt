/*
 * Hosts DownloadSettingsFragment in a bare activity and clicks its quality rows and Wi-Fi-only
 * switch, reading each result back from the shared app preferences. A second test shows a
 * DownloadQualityView and captures the bitrate its callback reports for the minimum quality. Both
 * tests set the preferences first, because the views read them when shown.
 */
package jobs.play

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import app.di.ViewIds
import app.injection.DownloadSettingsFragment
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.tvapi.details.view.DownloadQualityView
import app.norvator.tv.norvator.tvapi.details.view.Filter
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The download settings store the chosen quality and the Wi-Fi-only choice. */
@RunWith(RobolectricTestRunner::class)
class DownloadSettingsTest {

    @Test
    fun settingsStoreQualityAndWifiOnly() {
        val prefs = ExApplication.appComponent().appPreferences
        // Starting as Wi-Fi only makes the first quality click hit the Wi-Fi-only case on mobile
        // data.
        prefs.downloadOnWifiOnly = true
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, DownloadSettingsFragment()).commitNow()
        val root = activity.findViewById<View>(ViewIds.download_quality_view)
        // The switch sits inside the cellular row, so the lookup goes through the row first.
        val cellular = root.findViewById<View>(ViewIds.cellular_checkbox).findViewById<SwitchCompat>(ViewIds.switchImageCompat)

        // On mobile data (Robolectric's network) a Wi-Fi-only download takes no quality.
        root.findViewById<View>(ViewIds.ll_max_quality).performClick()
        // With Wi-Fi only on and mobile data, the click stores no quality.
        assertNull(prefs.previousSelectedQuality)
        // The click turns Wi-Fi only off, which lets the next quality click be stored.
        cellular.performClick()
        assertFalse(prefs.downloadOnWifiOnly)

        root.findViewById<View>(ViewIds.ll_max_quality).performClick()
        // Once stored, the quality also stops the app asking each time.
        assertEquals("maximum", prefs.previousSelectedQuality)
        assertTrue(prefs.dontAskForQuality)
        // "Ask every time" forgets the quality.
        root.findViewById<View>(ViewIds.ll_dont_ask).performClick()
        assertNull(prefs.previousSelectedQuality)
        assertFalse(prefs.dontAskForQuality)
    }

    /** A quality downloads at its bitrate among the configured download bitrates. */
    @Test
    fun qualityTakesItsConfiguredBitrate() {
        val prefs = ExApplication.appComponent().appPreferences
        prefs.downloadOnWifiOnly = false
        // The list is unsorted on purpose. The minimum quality must still take 800000, the
        // smallest of 3000000, 800000 and 1500000.
        prefs.d2gBitrates = listOf(3000000, 800000, 1500000)
        val view = DownloadQualityView(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        // Stays 0 if the callback never runs, so the assertion below fails.
        var bitrate = 0
        view.show("details", callback = object : DownloadQualityView.QualityCallback {
            override fun onQualitySelected(shortAsset: ShortAsset?, quality: Filter) { bitrate = quality.value() }
            override fun onQualityError(shortAsset: ShortAsset?, quality: Filter, state: DownloadState) {}
        })
        view.findViewById<View>(ViewIds.ll_minimum_quality).performClick()
        assertEquals(800000, bitrate)
    }
}
