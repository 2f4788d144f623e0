/*
 * Shows the offline screen. It fills the message texts and the downloads button from
 * OfflineViewModel, and it closes itself as soon as the network monitor reports connectivity.
 * onCreate sets the layout, binds views and then registers the connection listener, in that order,
 * because bindViews looks its views up in that layout. The downloads button reveals the downloads
 * container and shows downloads through ComponentNavigator. Back hides the container again and
 * pops the fragment back stack. The companion start picks the launch mode from the kind of Context
 * it is given.
 */
package app.norvator.tv.norvator.no_connection

import app.analytics.TrackableEvent
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.viewModels
import app.di.core.ViewModelFactoryProvider
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.common.ConnectionType
import app.norvator.tv.norvator.tvapi.ComponentNavigator
import app.ui.navbar.BaseActivity
import app.ui.StoreViewModel
import app.ui.extensions.ViewUtils
import app.network2.NetworkMonitor
import app.offline.OfflineViewModel
import app.di.ResourceIds
import app.di.ViewIds

class NoConnectionActivity : BaseActivity(), TrackableEvent {

    /**
     * getEventName is an override, so reading it during construction already yields
     * "noconnection_page".
     */
    private val pageId: String = getEventName()

    private val accessEventName: String = getEventName()

    /**
     * Created lazily on first access with the factory from ViewModelFactoryProvider, and
     * baseController hands this same instance to BaseActivity.
     */
    private val viewModel: OfflineViewModel by viewModels { ViewModelFactoryProvider() }

    override val baseController: StoreViewModel
        get() = viewModel

    // Nothing loads here: no progress over the screen.
    override val showProgressOnCreate: Boolean = false

    /**
     * Returned unchanged by getEventParams as the analytics parameters.
     */
    private var additionalStatsParams: Map<String, String>? = null

    /**
     * Holds the downloads container, and is null until bindViews runs, hence the safe calls. Its
     * visibility is the only record of whether the downloads overlay is open.
     */
    private var frameLayout: FrameLayout? = null

    /**
     * The view argument is unused; only the label goes on, as the dialog title.
     */
    private fun onRetryClicked(activity: NoConnectionActivity, s: String, view: View) {
        activity.showErrorDialog(s)
    }

    private fun bindViews() {
        val activity = this

        frameLayout = findViewById<FrameLayout>(ViewIds.downloads_container)

        val downloads = findViewById<Button>(ViewIds.downloads_button)
        // Read once here, so the click handler keeps this value even if the view model would later
        // return another label.
        val label = viewModel.getDownloadButtonLabel()
        downloads.setOnClickListener { v: View -> activity.onRetryClicked(activity, label.orEmpty(), v) }
        ViewUtils.setLabel(downloads, label)
        // Both checks must pass. With downloads enabled but the button GONE in the layout, it
        // stays GONE, so a button hidden in the layout never becomes visible.
        downloads.visibility =
            if (viewModel.isDownloadEnabled() && downloads.visibility == View.VISIBLE)
                View.VISIBLE
            else
                View.GONE

        val noConnectionMessage = findViewById<TextView>(ViewIds.no_connection_message)
        noConnectionMessage.text = viewModel.getNoConnectionMessage()

        val offLineMessage = findViewById<TextView>(ViewIds.offline_message)
        // Follows isDownloadEnabled alone: false hides the message and true shows it.
        offLineMessage.visibility =
            if (!viewModel.isDownloadEnabled()) View.GONE else View.VISIBLE
        offLineMessage.text = viewModel.getOfflineMessage()
    }

    private fun showErrorDialog(title: String) {
        // Shown before the downloads, so that onBackPressed later finds the overlay open.
        frameLayout?.visibility = View.VISIBLE
        ComponentNavigator.run {
            supportFragmentManager.showDownloads(
            title,
            null
        ) }
    }

    /**
     * callback is declared below, but it is set during construction, so it already exists when
     * onCreate calls this.
     */
    private fun registerConnectionCallback() = viewModel.registerNetworkCallback(callback, lifecycle)

    private val callback = object : NetworkMonitor.ConnectionListener {
        override fun onConnectionTypeChanged(connectionType: ConnectionType) = Unit
        // Only a change to connected has an effect, and it closes this screen. Losing the
        // connection or a type change does nothing.
        override fun onConnectivityChanged(connected: Boolean) {
            if (connected) {
                finish()
            }
        }
    }

    override fun getEventName(): String =
        "noconnection_page"

    // Back only closes the downloads overlay; the screen itself stays open.
    override fun onBackPressed() {
        // If bindViews has not run or the container is already hidden, back does nothing.
        frameLayout?.let {
            if (it.visibility == View.VISIBLE) {
                frameLayout?.visibility = View.GONE
                supportFragmentManager.popBackStack()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ExApplication.appComponent.injectNoConnectionActivity(this)
        setContentView(ResourceIds.activity_no_connection)

        // Must follow setContentView because bindViews finds its views in that layout.
        bindViews()
        registerConnectionCallback()
    }

    override fun getEventParams(): Map<String, String>? {
        return additionalStatsParams
    }

    companion object Launcher {
        /**
         * An Activity context starts the screen for a result with request code 1234. Any other
         * context also gets FLAG_ACTIVITY_NEW_TASK, because it has no task of its own to start
         * into.
         */
        fun start(context: Context) {
            val intent = Intent(context, NoConnectionActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION

            if (context is Activity) {
                context.startActivityForResult(intent, 1234)
            } else {
                intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }
    }

}
