/*
 * Shows a list of devices from a RemoveDeviceModel that arrives in the fragment arguments, and
 * returns the id of the device the user confirms for removal. When the view is created, the model
 * is read back, the view model is asked to sort and publish its devices, and the view model's
 * device flow is collected into a DeviceAdapter while the view is resumed. Clicking a row opens a
 * confirmation dialog. Confirming sets a "req_remove_device" result holding the device id, then
 * pops this fragment off the back stack.
 */
package removedevice

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.di.ResourceIds
import app.di.ViewIds
import app.di.core.DialogUtils
import app.di.core.FragmentOwnerProvider
import app.di.core.ViewModelFactoryProvider
import app.di.core.ViewModelStoreProvider
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi_login.device.RemoveDeviceModel
import app.ui.extensions.setTextOrGone
import devices.DeviceAdapter
import kotlinx.coroutines.launch
import tv.norvator.norvator_components.FontImageView

/**
 * Lists the devices of a [RemoveDeviceModel] and lets the user pick one to remove.
 * The id of the chosen device is handed back as a fragment result.
 */
class RemoveDeviceFragment() : Fragment(ResourceIds.fragmentRemoveDevice) {

    companion object {
        /**
         * Key under which the model is stored in the arguments bundle and read back in
         * onViewCreated.
         */
        private const val MODEL_KEY = "model_key"
    }

    private val viewModel: RemoveDeviceViewModel by createViewModelLazy(
        RemoveDeviceViewModel::class,
        ViewModelStoreProvider(FragmentOwnerProvider(this)),
        factoryProducer = ViewModelFactoryProvider
    )

    private val onItemClick = object : DeviceAdapter.OnDeviceClickListener {
        override fun onDeviceClicked(device: DeviceEntry) = showRemoveDialog(device)
    }

    /**
     * Puts the model in the arguments instead of a field, because the framework recreates
     * fragments through the no-argument constructor and keeps only the arguments bundle.
     */
    constructor(model: RemoveDeviceModel) : this() {
        arguments = bundleOf(MODEL_KEY to model)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the arguments have no value under MODEL_KEY or hold some other type.
        val model = requireArguments().getSerializable(MODEL_KEY) as RemoveDeviceModel

        val progressBar = view.findViewById<View>(ViewIds.progressBar)
        progressBar.isVisible = true

        view.findViewById<TextView>(ViewIds.toolbarTitle).text = viewModel.translate("sg.ui.devices.connected.title")

        view.findViewById<FontImageView>(ViewIds.toolbarBack).setOnClickListener {
            requireActivity().onBackPressed()
        }

        lifecycleScope.launch {
            loadAndBindTitle(model, view.findViewById(ViewIds.labelText))
        }

        setupDeviceList(
            currentDeviceId = model.currentDeviceId,
            recyclerView = view.findViewById(ViewIds.deviceList)
        )
    }

    private suspend fun loadAndBindTitle(
        model: RemoveDeviceModel,
        title: TextView
    ) {
        // loadDevices only launches work in the view model and returns at once, so the label below
        // is set without waiting for the list.
        viewModel.loadDevices(model)
        title.setTextOrGone(model.label?.let { viewModel.translateToString(it) })
    }

    private fun setupDeviceList(
        currentDeviceId: String,
        recyclerView: RecyclerView
    ) {
        // The adapter starts empty and is filled by each list the flow emits.
        val deviceAdapter = DeviceAdapter(ArrayList(), onItemClick, currentDeviceId)
        recyclerView.adapter = deviceAdapter
        val deviceFlow = viewModel.devices
        // Collection is paused whenever the view is not resumed; the flow's replay still hands
        // over the latest list once collection starts.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            deviceFlow.collect { devices ->
                deviceAdapter.setModel(devices)
                deviceAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun showRemoveDialog(device: DeviceEntry) {
        // A device with a null name is shown in the dialog with an empty string.
        DialogUtils.showRemoveDeviceDialog(
            requireContext(),
            device.name.orEmpty()
        ) { _, _ ->
            setFragmentResult("req_remove_device", bundleOf("result_key" to device.id))
            // Popping happens after the result is set, so a listener for "req_remove_device" gets
            // the id as this screen closes.
            parentFragmentManager.popBackStack()
        }
    }

}
