/*
 * Shows a parental guidance screen with a switch that turns guidance on or off and an age row that
 * opens a NumberPicker of rating labels. onViewCreated binds the views, builds the
 * position-to-label table from the view model's options, registers observers and then configures
 * the picker, which reads that table, so the order matters. User actions go to ValleNorViewModel,
 * which reports back through selectedLevel, checkEnabled, parentalSettings and onError, and the
 * observers update the switch, subtitle, picker and progress bar. Levels are the keys of pgMap,
 * while the picker works in positions that pgIndexMap turns into labels.
 */
package app.vallenor

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.createViewModelLazy
import app.analytics.TrackableEvent
import app.di.ResourceIds
import app.di.ViewIds
import app.di.core.FragmentOwnerProvider
import app.di.core.ViewModelFactoryProvider
import app.di.core.ViewModelStoreProvider
import app.di.core.observeNonNull
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import app.ui.navbar.BackPressHandler
import activity.base.BaseFragment
import com.google.android.material.button.MaterialButton

class ValleNorFragment : BaseFragment(), TrackableEvent, BackPressHandler {

    override val contentLayoutRes: Int? = ResourceIds.fragment_parental_guidance
    override val titleText: String by lazy { translator.translate("sg.ui.vallenor.title") }

    private val pgViewModel: ValleNorViewModel by createViewModelLazy(
        ValleNorViewModel::class,
        ViewModelStoreProvider(FragmentOwnerProvider(this)),
        factoryProducer = ViewModelFactoryProvider
    )

    private var spinnerArrayAdapter: ArrayAdapter<String>? = null

    /**
     * Maps each level key to its rating label, in the order that pgOptions gives. Its keys are
     * what setGuidanceLevel receives, and its values are what the picker shows.
     */
    private var pgMap: Map<Int, String> = LinkedHashMap()
    // picker index -> option label
    private var pgIndexMap = HashMap<Int, String>()

    /**
     * Read only in setupPgOptions, to set the initial switch and progress state.
     */
    private var enabled: Boolean = false
    private var isLoading = false

    private var pg_switch: SettingsItemView? = null
    private var minimal_age_text: SettingsItemView? = null
    private var progress_bar: ContentLoadingProgressBar? = null

    private var agePicker: NumberPicker? = null
    private var agePickerContainer: ConstraintLayout? = null

    override fun getEventName() = "vallenor_page"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bindViews must run first because setupPgOptions writes to the switch and progress bar,
        // and setupPgOptions must come before setupAgePicker, which sizes the picker from
        // pgIndexMap.
        bindViews(view)
        setupPgOptions()
        observeViewModel()
        setupAgePicker(view)
    }

    private fun observeViewModel() {

        // A confirmed level update shows its label, moves the picker and clears the loading state
        // that the OK button or the switch listener set.
        observeNonNull(pgViewModel.selectedLevel) { selectedLevel ->
            showSelectedLevel(selectedLevel)
            setLoading(false)
        }

        observeNonNull(pgViewModel.checkEnabled) { isEnabled ->
            applySwitchEnabled(isEnabled)
        }

        // When control is off, the screen shows a toast and closes; otherwise the switch and
        // subtitle follow valleNorAge, and the picker is synced in both cases.
        observeNonNull(pgViewModel.parentalSettings) { parentalSettings ->
            if (!parentalSettings.parentalControlEnabled)
                showFeatureUnavailable()
            else
                applyUserLevel(parentalSettings.valleNorAge)
            syncAgePickerValue(parentalSettings.valleNorAge)
        }

        // A failed update clears loading and shows a toast, leaving the switch and picker
        // unchanged.
        observeNonNull(pgViewModel.onError) {
            hideAndShowUnavailable()
        }
    }

    private fun bindViews(view: View) {
        pg_switch = view.findViewById(ViewIds.pg_switch)
        minimal_age_text = view.findViewById(ViewIds.minimal_age_text)
        progress_bar = view.findViewById(ViewIds.progress_bar)
    }

    /**
     * Runs for every enabled state the view model reports, so each such update also hides the
     * progress bar.
     */
    private fun applySwitchEnabled(checkEnabled: Boolean) {
        progress_bar?.visibility = View.GONE
        updateSwitchVisibility(checkEnabled)
    }

    private fun updateSwitchVisibility(enabledChecked: Boolean) {
        pg_switch?.setSwitchState(enabledChecked)
        // The age row is offered only while guidance is on.
        minimal_age_text?.visibility = if (enabledChecked) View.VISIBLE else View.GONE
    }

    private fun showFeatureUnavailable() {
        Toast.makeText(requireContext(), translator.translate("sg.ui.parentalcontrol.feature_use"), Toast.LENGTH_SHORT).show()
        popBackStackDeferred()
    }

    private fun hideAndShowUnavailable() {
        setLoading(false)
        Toast.makeText(requireContext(), translator.translate("sg.ui.parentalcontrol.feature_use"), Toast.LENGTH_SHORT).show()
    }

    private fun showSelectedLevel(selectedLevel: Int) {
        // A level with no entry in pgMap is shown with the translated disabled text instead of a
        // rating label.
        val levelText = pgMap[selectedLevel] ?: translator.translate("sg.ui.action.disabled")
        minimal_age_text?.setSubtitle(levelText)
        syncAgePickerValue(selectedLevel)
    }

    private fun setupPgOptions() {
        updateSwitchVisibility(enabled)
        progress_bar?.visibility = if (isLoading) View.VISIBLE else View.GONE
        pgMap = pgViewModel.pgOptions
        // Gives each label its position in iteration order, so pgMap {6:"6+", 12:"12+"} yields
        // pgIndexMap {0:"6+", 1:"12+"}, which matches the picker's 0-based positions.
        pgMap.values.forEachIndexed { index, value -> pgIndexMap[index] = value }
        spinnerArrayAdapter =
            ArrayAdapter(requireContext(), ResourceIds.spinner_item, pgMap.values.toList()).apply {
                setDropDownViewResource(ResourceIds.spinner_item)
            }
    }

    fun setLoading(loading: Boolean) {
        progress_bar?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    private fun setupAgePicker(view: View) {
        agePickerContainer = view.findViewById(ViewIds.age_picker_container)
        view.findViewById<MaterialButton>(ViewIds.age_picker_ok)?.apply {
            setText(translator.translate("sg.ui.action.ok"))
            setOnClickListener {
                agePickerContainer?.visibility = View.GONE
                // bind age to picker selection
                agePicker?.let { pgIndexMap[it.value] }?.let { pgSelectedValue ->
                    setLoading(true)
                    // Maps the chosen label back to its level key; in the example above, picker
                    // position 1 gives "12+" and then level 12, which is tracked and sent to the
                    // view model.
                    val selectedKey = findKeyForValue(pgMap, pgSelectedValue) ?: return@let
                    appAnalytics.trackLevel(selectedKey)
                    pgViewModel.setGuidanceLevel(selectedKey)
                }
            }
        }
        agePicker = view.findViewById<NumberPicker>(ViewIds.age_picker).apply {
            // Positions run from 0 to size - 1, one per label in pgIndexMap, so this must run
            // after setupPgOptions has filled it.
            maxValue = pgIndexMap.size - 1
            displayedValues = pgIndexMap.values.toTypedArray()
            wrapSelectorWheel = false
        }
        // Must follow the assignment of agePicker, because the reflected field is read from that
        // instance.
        hideAgeInputText()
        pg_switch?.apply {
            setTitle(translator.translate("sg.ui.vallenor.title"))
        }
        minimal_age_text?.apply {
            setTitle(translator.translate("sg.ui.account.vallenor.age"))
            setOnClickListener {
                agePickerContainer?.visibility = View.VISIBLE
            }
        }
    }

    // hides the picker's editable text field, which has no public accessor
    private fun hideAgeInputText() {
        // Reads a private field by reflection; getDeclaredField throws NoSuchFieldException if the
        // platform's NumberPicker has no field of this name, and the cast fails if the field is
        // not an EditText.
        val mInputText = NumberPicker::class.java.getDeclaredField("mInputText")
        mInputText.isAccessible = true
        (mInputText[agePicker] as EditText).visibility = View.INVISIBLE
    }

    private fun syncAgePickerValue(selectedLevel: Int) {
        // bind age to picker position
        val selectedValue = pgMap[selectedLevel]
        // Compares labels rather than keys, so when two levels share a label the first position in
        // pgIndexMap wins, and an unknown level leaves the picker where it is.
        val selectedIndex = pgIndexMap.entries.firstOrNull {
            it.value == selectedValue
        }?.key ?: return
        agePicker?.value = selectedIndex
    }

    private fun applyUserLevel(parentalLevel: Int) {
        // Levels 0 and -1 count as guidance off, and any other value turns the switch on.
        applySwitchEnabled(parentalLevel != 0 && parentalLevel != -1)
        showSelectedLevel(parentalLevel)
        // The listener is attached after the switch state is set, and again on each
        // parentalSettings emission where control is enabled.
        bindSwitchListener()
    }

    private fun bindSwitchListener() {
        // Each toggle shows progress, tracks the new state and asks the view model to save it; the
        // result comes back through checkEnabled and selectedLevel, or through onError.
        pg_switch?.setOnCheckedChangeListener { _, isChecked ->
            progress_bar?.visibility = View.VISIBLE
            appAnalytics.trackStateToggle(isChecked)
            pgViewModel.setParentalEnabled(isChecked)
            setLoading(true)
        }
    }

    /**
     * Finds first key element in map with specified value
     * @param map map to search key in
     * @param value value to search
     * @return first key if found or null
     */
    private fun findKeyForValue(map: Map<Int, String>, value: String): Int? {
        // A linear scan in the map's iteration order, taking O(n) time in the number of options.
        for ((key, value1) in map) {
            if (value1 == value) {
                return key
            }
        }
        return null
    }
}
