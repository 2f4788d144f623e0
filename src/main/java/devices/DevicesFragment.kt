/*
 * Screen listing the connected devices. On view creation it obtains DevicesViewModel, subscribes
 * to its progress flag and device list, and sets up the RecyclerView with a DeviceAdapter in info
 * mode. A trash-icon click comes back through onDeviceClicked and shows a confirmation dialog.
 * Confirming asks the view model to remove the device, and the list the view model republishes
 * then refreshes the adapter.
 */
package devices

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import activity.base.BaseFragment
import app.di.LayoutIds
import app.di.ViewIds
import app.di.core.DialogUtils
import app.di.core.observeNonNull
import app.di3.AppComponent
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.ui.ListDividerDecoration
import app.ui.navbar.BackPressHandler
import app.di.DrawableIds

class DevicesFragment : BaseFragment(),
                        BackPressHandler,
                        DeviceAdapter.OnDeviceClickListener{

    /**
     * Lazy, so the translator is read only when the title is first requested.
     */
    private val title: String by lazy { translator.translate("sg.ui.devices.connected.title") }

    private lateinit var viewModel: DevicesViewModel
    private lateinit var deviceAdapter: DeviceAdapter

    override fun getEventName() = "connecteddevices_page"

    override val contentLayoutRes = LayoutIds.fragment_devices

    override val titleText: String get() = title

    override fun onDeviceClicked(deviceEntry: DeviceEntry) {
        confirmRemoveDevice(deviceEntry)
    }

    private fun confirmRemoveDevice(loggedDevice: DeviceEntry) {
        // A null device name is passed to the dialog as an empty string.
        DialogUtils.instance.showRemoveDeviceDialog(requireContext(), loggedDevice.name.orEmpty()) {
                _, _ -> viewModel.removeDevice(loggedDevice)
        }
    }

    private fun observeViewModel() {
        viewModel.run {
            // The progress bar reference is nullable, so an update that arrives before the view is
            // found is dropped instead of crashing.
            this@DevicesFragment.observeNonNull(progress) { devicesProgressId?.visibility = if (it) View.VISIBLE else View.GONE }
            this@DevicesFragment.observeNonNull(model) { deviceList ->
                deviceAdapter.setModel(deviceList)
                // setModel does not notify, so a full refresh is needed after each new list.
                deviceAdapter.notifyDataSetChanged()
            }
        }
    }

    private var listDevices: RecyclerView? = null
    private var devicesProgressId: ContentLoadingProgressBar? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dp = ExApplication.appComponent
        val vmp = ExApplication.viewModelFactory
        // Keyed to this fragment, so a repeated onViewCreated reuses the same view model and does
        // not trigger another initial load.
        viewModel = ViewModelProvider(this, vmp).get(DevicesViewModel::class.java)

        observeViewModel()

        listDevices = view.findViewById(ViewIds.list_devices)
        devicesProgressId = view.findViewById(ViewIds.devices_progress)
        setupDeviceList(dp, view.context)
    }

    private fun setupDeviceList(dp: AppComponent, context: Context) {
        // Passing the stored device id hides the trash icon on this device's own row, and true
        // makes rows show the type image and the last-used date.
        deviceAdapter = DeviceAdapter(listOf(),this, dp.getAppPreferences().deviceId, true)
        listDevices?.run {
            layoutManager = LinearLayoutManager(context)
            adapter = deviceAdapter
            ContextCompat.getDrawable(context, DrawableIds.list_divider)?.let {
                addItemDecoration(ListDividerDecoration(it))
            }
        }
    }
}
