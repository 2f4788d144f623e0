/*
 * Acts as a thin view over NorvaRenViewModel: typed PINs go to it, and the screen redraws from its
 * state, error, loading and lock-out streams, finishing as soon as a terminal state arrives. The
 * first state is chosen once in start(), after the orientation is applied and the views are wired.
 * On recreation start() is skipped, so the view model keeps the step it already reached.
 */
package app.norvator.tv.norvator.parentalcontrol

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.di.injector.TvBaseActivity
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.parentalcontrol.NorvaRenViewModel
import kotlinx.coroutines.launch
import norvaren.PinAction
import norvaren.PinOutcome
import norvaren.PinScreenState

/**
 * The parental PIN screen (NorvaRenContract): verifies the PIN ("state" VERIFY) or changes it
 * (CHANGE: the current PIN, then the new one twice; a first PIN is only entered twice). The outcome
 * goes back as a PinOutcome under "action". A verification is passed at once when parental control
 * is off, unless "withoutAnyConditions" asks for the PIN anyway.
 */
class NorvaRenActivity : TvBaseActivity() {

    /**
     * Built through the application's factory on first use and bound to this activity's
     * ViewModelStore, so it outlives configuration changes.
     */
    private val viewModel: NorvaRenViewModel by lazy {
        ViewModelProvider(this, ExApplication.getViewModelFactory())[NorvaRenViewModel::class.java]
    }

    private lateinit var title: TextView
    private lateinit var pinInput: EditText
    private lateinit var error: TextView
    private lateinit var submit: TextView
    private lateinit var progress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        // The orientation is requested before super.onCreate, so the window starts in the caller's
        // orientation; without the extra the current request is kept.
        if (intent.hasExtra(EXTRA_ORIENTATION)) requestedOrientation = intent.getIntExtra(EXTRA_ORIENTATION, requestedOrientation)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_norva_ren)
        title = findViewById(R.id.pin_title)
        pinInput = findViewById(R.id.pin_input)
        error = findViewById(R.id.pin_error)
        submit = findViewById(R.id.pin_submit)
        progress = findViewById(R.id.pin_progress)

        // Closing gives RESULT_CANCELED with no outcome.
        findViewById<View>(R.id.pin_close).setOnClickListener { finishWith(null) }
        submit.text = translator.translate("sg.ui.action.submit")
        submit.setOnClickListener { submitPin() }
        // Returning done marks Done or Enter as handled; any other editor action is passed on.
        pinInput.setOnEditorActionListener { _, actionId, event ->
            val done = actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER
            if (done) submitPin()
            done
        }

        viewModel.getCurrentState().observe(this) { render(it) }
        viewModel.getErrorMessage().observe(this) {
            error.text = it
            error.isVisible = !it.isNullOrBlank()
        }
        viewModel.getLoading().observe(this) { loading ->
            progress.isVisible = loading
            // Submit stays off after loading ends while a lock-out is still running: loading false
            // with 12 seconds left keeps it disabled.
            submit.isEnabled = !loading && viewModel.getTimeStateFlow().value <= 0
        }
        lifecycleScope.launch {
            viewModel.getTimeStateFlow().collect { secondsLeft ->
                // While wrong attempts block the input, the time left is shown instead.
                pinInput.isEnabled = secondsLeft <= 0
                submit.isEnabled = secondsLeft <= 0
                if (secondsLeft > 0) {
                    // A lock-out reached on this screen counts down here too (the timer runs once).
                    viewModel.startTimer()
                    error.text = translator.translate("sg.ui.parentalcontrol.pin.wait", secondsLeft)
                    error.isVisible = true
                }
            }
        }

        // Calling start() again on recreation would reset the view model to its first step.
        if (savedInstanceState == null) start()
    }

    private fun start() {
        // A missing or unreadable "state" extra falls back to VERIFY.
        val action = intent.getSerializableExtra(EXTRA_STATE) as? PinAction ?: PinAction.VERIFY
        val withoutAnyConditions = intent.getBooleanExtra(EXTRA_WITHOUT_ANY_CONDITIONS, false)
        lifecycleScope.launch {
            // Only VERIFY can be skipped. VERIFY with parental control off and
            // withoutAnyConditions false finishes at once with SUCCESSFUL_VERIFICATION, and CHANGE
            // always reaches the input.
            if (action == PinAction.VERIFY && !withoutAnyConditions && !viewModel.isParentalControlEnabled()) {
                finishWith(PinOutcome.SUCCESSFUL_VERIFICATION)
                return@launch
            }
            viewModel.setCurrentState(
                when {
                    action == PinAction.VERIFY -> PinScreenState.VERIFY
                    // Without a PIN there is no current one to ask for.
                    viewModel.accountHasPin() -> PinScreenState.CHANGE
                    else -> PinScreenState.NEW
                }
            )
            // Any lock-out left by earlier wrong attempts is read before the first input, and the
            // countdown starts only if time remains.
            viewModel.refreshTimeRemaining()
            if (viewModel.getTimeStateFlow().value > 0) viewModel.startTimer()
        }
    }

    private fun render(state: PinScreenState) {
        when (state) {
            PinScreenState.VERIFY -> showInput("sg.ui.parentalcontrol.pin.enter")
            PinScreenState.CHANGE -> showInput("sg.ui.parentalcontrol.pin.current")
            PinScreenState.NEW -> showInput("sg.ui.parentalcontrol.pin.new")
            PinScreenState.CONFIRM -> showInput("sg.ui.parentalcontrol.pin.confirm")
            // Terminal states close the screen; the input states only retitle it and clear the
            // field.
            PinScreenState.VERIFY_SUCCESSFUL -> finishWith(PinOutcome.SUCCESSFUL_VERIFICATION)
            PinScreenState.CHANGE_SUCCESSFUL -> finishWith(PinOutcome.SUCCESSFUL_CHANGE)
            PinScreenState.PIN_ERROR -> {
                // A wrong PIN clears the field but keeps the current step, so the user retries the
                // same prompt.
                pinInput.text = null
                error.text = translator.translate("sg.ui.pin.status.incorrect")
                error.isVisible = true
            }
        }
    }

    private fun showInput(titleKey: String) {
        title.text = translator.translate(titleKey)
        pinInput.text = null
        pinInput.requestFocus()
    }

    private fun submitPin() {
        // An empty field is still sent; the view model judges it.
        val pin = pinInput.text?.toString().orEmpty()
        error.isVisible = false
        viewModel.submitPin(pin)
    }

    private fun finishWith(outcome: PinOutcome?) {
        if (outcome == null) {
            setResult(Activity.RESULT_CANCELED)
        } else {
            setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_RESULT, outcome))
        }
        finish()
    }

    companion object {
        // The extras NorvaRenContract writes and reads.
        private const val EXTRA_STATE = "state"
        private const val EXTRA_WITHOUT_ANY_CONDITIONS = "withoutAnyConditions"
        private const val EXTRA_ORIENTATION = "orientation"
        private const val EXTRA_RESULT = "action"
    }
}
