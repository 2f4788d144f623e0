/*
 * Runs a PIN screen as a state machine over PinScreenState: submitPin sends each entry, by the
 * current state, to verification (VERIFY), the old-PIN check (CHANGE), a new PIN (NEW) or its
 * confirmation (CONFIRM). It posts the next state, error text and a loading flag as LiveData.
 * Server errors during verification count toward a wrong-attempt limit kept in AppPreferences.
 * Reaching the limit sets a countdown in a StateFlow that blocks isPinValid until startTimer runs
 * it down to zero.
 */
package app.parentalcontrol

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.norvator.tv.norvator.model.common.AppMessageEvent
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext

import app.di.module.AppPreferences
import app.di.core.AppComponentProvider
import app.di3.PermissionManager
import app.di3.PinService
import app.di3.Translator
import app.di3.toErrorMessage
import app.analytics.AnalyticsTracker
import app.helpers.tickerFlow
import app.messagequeue.MessageQueueClient
import features.AppConfigProvider
import norvaren.PinScreenState
import norvaren.PinScreenState.CHANGE
import norvaren.PinScreenState.CHANGE_SUCCESSFUL
import norvaren.PinScreenState.CONFIRM
import norvaren.PinScreenState.NEW
import norvaren.PinScreenState.VERIFY
import norvaren.PinScreenState.VERIFY_SUCCESSFUL
import settings.SettingsRepository

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.cancellable

class NorvaRenViewModel(
    private val permissionManager: PermissionManager,
    private val sharedPrefs: AppPreferences,
    private val settingsManager: SettingsRepository,
    private val parentalControlDataAccess: PinService,
    private val translator: Translator,
    private val flavorConstantsKt: AppConfigProvider,
    private val messageQueue : MessageQueueClient
) : ViewModel() {

    companion object {
        private const val TEN_SEC = 10
        /**
         * Lock length in seconds; checkGracePeriod also uses it as the age the last wrong-PIN
         * timestamp must pass.
         */
        private const val WRONG_PERIOD_IN_SEC = 60
        /**
         * The wrong-attempt counter lives in AppPreferences, so it carries across view model
         * instances.
         */
        private const val WRONG_PIN_CHANCES = 3
    }


    /**
     * Null when no countdown runs; startTimer checks it so only one countdown collects at a time.
     */
    private var timerJob: Job? = null

    /**
     * Init blocks and property initializers run in declaration order, so this runs before the
     * fields below exist and may only use constructor properties such as sharedPrefs.
     */
    init {
        checkGracePeriod()
    }

    /**
     * Seconds left in the wrong-PIN lock; isTooMany treats any value above zero as locked.
     */
    private val _timeStateFlow = MutableStateFlow(0)
    private var timeStateFlow: StateFlow<Int> = _timeStateFlow

    private val currentState = MutableLiveData<PinScreenState>()
    private val errorMessage = MutableLiveData<String>()

    private val loading = MutableLiveData<Boolean>()

    /**
     * No replay is set, so an event emitted while nothing collects is not kept for later
     * collectors.
     */
    private val _appMessageEvent = MutableSharedFlow<AppMessageEvent>()
    private val appMessageEvent: Flow<AppMessageEvent> = _appMessageEvent

    /**
     * Read once at construction; a PIN set later does not change what isGracePeriodValid()
     * returns.
     */
    private val isGracePeriodValid = parentalControlDataAccess.hasPin()

    /**
     * Kept between submits of a change: oldPin from CHANGE, newPin from NEW.
     */
    private var newPin = ""
    private var oldPin = ""

    private suspend fun verifyPin(pin: String) {
        loading.postValue(true)
        if (verifyPinRemote(pin)) {
            currentState.postValue(VERIFY_SUCCESSFUL)
        }
        loading.postValue(false)
    }

    /**
     * With a limit of 3, the first two wrong answers only show the message, and the third also
     * sets the 60-second countdown and stamps the time that refreshTimeRemaining and
     * checkGracePeriod measure from.
     */
    private fun handleWrongPin(code: String, code2: String?) {
        sharedPrefs.incrementPinWrongCounter()
        if (sharedPrefs.pinWrongCounter >= WRONG_PIN_CHANCES) {
            // too many wrong attempts: block input for the waiting period
            _timeStateFlow.value = WRONG_PERIOD_IN_SEC
            sharedPrefs.setPinWrongTimeStampToNow()
        }

        postErrorMessage(
            code ,
            code2
        )
    }

    /**
     * Local checks run first, so a short PIN or a running lock never reaches setPin. Only a
     * NorvatorErrorResult counts as a wrong attempt; ErrorResult and unknown results return false
     * without a message.
     */
    private suspend fun verifyPinRemote(pin: String): Boolean {
        if (!isPinValid(pin)) {
            return false
        }
        return when (val result = parentalControlDataAccess.setPin(pin)) {
            is SuccessResult -> {
                sharedPrefs.startPinGracePeriod()
                true
            }

            is ErrorResult -> {
                result.throwable.printStackTrace()
                false
            }

            is NorvatorErrorResult -> {
                handleWrongPin(
                    code = result.error.label ?: "sg.ui.error.parental.incorrect_parental_pin",
                    code2 = result.error.userCode
                )
                showApiError(result)
                false
            }

            else -> false
        }
    }

    /**
     * The pin_set event is tracked before the call, whatever its outcome, and errors here leave
     * the wrong-PIN counter alone.
     */
    private suspend fun changePinRemote(oldPin: String, newPin: String): Boolean {
        getAnalytics().trackNamedEvent("pin_set")
        return when (val result = parentalControlDataAccess.changePin(oldPin, newPin)) {
            is SuccessResult -> {
                true
            }

            is ErrorResult -> {
                result.throwable.printStackTrace()
                false
            }

            is NorvatorErrorResult -> {
                val apiError = result.error.toErrorMessage(sharedPrefs.tvapiDebugMode)
                if (apiError.useRaw) {
                    postErrorMessage(apiError.translationKey, null)
                } else {
                    postErrorMessage(apiError.translationKey, result.error.userCode)
                }
                showApiError(result)
                false
            }

            else -> false
        }
    }

    /**
     * Example: the last wrong PIN was stamped 90 s ago with the counter at 3, so the grace period
     * restarts. The same stamp with the counter at 2 does nothing.
     */
    private fun checkGracePeriod() {
        val timeDiff = System.currentTimeMillis() - sharedPrefs.pinWrongTimeStamp
        val isCrossedTimeLimit = timeDiff > TimeUnit.SECONDS.toMillis(WRONG_PERIOD_IN_SEC.toLong())
        val isSubscriptionExpired = sharedPrefs.pinWrongCounter == WRONG_PIN_CHANCES.toLong()
        if (isCrossedTimeLimit && isSubscriptionExpired) {
            sharedPrefs.startPinGracePeriod()
        }
    }

    /**
     * Emits in its own coroutine because emit suspends, and sends the same error to the message
     * queue with the label translated as its title, or null without a label.
     */
    private fun showApiError(c: NorvatorErrorResult<*>){
        viewModelScope.launch {
            _appMessageEvent.emit(AppMessageEvent(c.error.userCode, c.error.message))
        }
        messageQueue.sendError(
            code = c.error.userCode,
            message = c.error.message,
            title = c.error.label?.let { translator.translate(it) },
            context = MessageQueryContext.API,
            errorLevel = c.error.errorLevel
        )
    }

    private fun postErrorMessage(code: String, code2: String?) {
        errorMessage.postValue(translator.translateMessage(code, code2))
    }

    /**
     * The old PIN goes through the same remote check and attempt counting as VERIFY, and is kept
     * only on success.
     */
    private suspend fun confirmOldPin(pin: String) {
        loading.postValue(true)
        if (verifyPinRemote(pin)) {
            oldPin = pin
            currentState.postValue(NEW)
        }
        loading.postValue(false)
    }

    /**
     * On a mismatch nothing is sent; otherwise oldPin and the confirmed PIN go to changePin
     * together.
     */
    private suspend fun changeNewPin(pin: String) {
        loading.postValue(true)
        if (pin != newPin) {
            postErrorMessage("sg.ui.error.parental.pin.new.different", null)
            // the new PIN is asked again, and the next confirmation is compared with that one
            currentState.postValue(NEW)
            loading.postValue(false)
            return
        }
        if (changePinRemote(oldPin, pin)) {
            currentState.postValue(CHANGE_SUCCESSFUL)
        }
        loading.postValue(false)
    }

    /**
     * There is no remote call, so loading is untouched. A PIN equal to the old one keeps the state
     * at NEW.
     */
    private fun setNewPin(pin: String) {
        if (pin == oldPin) {
            postErrorMessage("sg.ui.error.parental.pin.not_the_same", null)
            return
        }
        newPin = pin
        currentState.postValue(CONFIRM)
    }

    /**
     * The state is posted, not set, so getCurrentState().value changes only once the main thread
     * handles it.
     */
    fun setCurrentState(state: PinScreenState) {
        currentState.postValue(state)
    }

    /**
     * "123" posts the length message and returns false. "1234" during a lock returns false with no
     * new message.
     */
    fun isPinValid(pin: String): Boolean {
        val valid = pin.length >= 4
        if (!valid) {
            postErrorMessage("sg.ui.account.purchasepin.incorrect_length", null)
        }
        return valid && !isTooMany()
    }

    /**
     * Counts down from the current value; from 60 it reaches 0 after 60 ticks. At zero it clears
     * timerJob before cancel() so a later call can start again, then returns to VERIFY.
     */
    fun startTimer() {
        if (timerJob == null) {
            // counts the waiting period down once per second
            timerJob = viewModelScope.launch(Dispatchers.Main) {
                tickerFlow(1, TimeUnit.SECONDS)
                    .cancellable()
                    .collect {
                        _timeStateFlow.value -= 1
                        if (_timeStateFlow.value == 0) {
                            currentState.postValue(VERIFY)
                            timerJob = null
                            sharedPrefs.startPinGracePeriod()
                            cancel()
                        }
                    }
            }
        }
    }

    /**
     * Example: 12 500 ms after the last wrong PIN gives 12 whole seconds, so 48 remain. After 60 s
     * the value is left as it is.
     */
    fun refreshTimeRemaining() {
        val lastInputTimeInMillis =
            System.currentTimeMillis() - sharedPrefs.pinWrongTimeStamp
        if (lastInputTimeInMillis < TimeUnit.SECONDS.toMillis(WRONG_PERIOD_IN_SEC.toLong())) {
            val restSec =
                WRONG_PERIOD_IN_SEC - TimeUnit.MILLISECONDS.toSeconds(lastInputTimeInMillis)
                    .toInt()
            _timeStateFlow.value = restSec
        }
    }

    fun getCurrentState(): LiveData<PinScreenState> {
        return currentState
    }

    fun getErrorMessage(): LiveData<String> {
        return errorMessage
    }

    fun getAnalytics(): AnalyticsTracker = AppComponentProvider.getAnalyticsTracker()

    fun getAppMessageEvent(): Flow<AppMessageEvent> = appMessageEvent

    fun getTimeStateFlow(): StateFlow<Int> = timeStateFlow

    /**
     * True whenever the configuration flag is on, whatever the permission state.
     */
    fun isPermissionGranted(): Boolean {
        return flavorConstantsKt.isFeatureQualitySelection() || permissionManager.isGranted()
    }

    fun isGracePeriodValid(): Boolean {
        return isGracePeriodValid
    }

    /** Whether the account has a PIN (the server's settings say so), so that a change asks for it first. */
    suspend fun accountHasPin(): Boolean {
        // A null settings object or a missing hasPin key yields false.
        return settingsManager.getSettingsJson()?.get("hasPin")?.asBoolean ?: false
    }

    suspend fun isParentalControlEnabled(): Boolean {
        return settingsManager.getSettings()?.parentalControlEnabled ?: false
    }

    fun isTooMany(): Boolean {
        return timeStateFlow.value > 0
    }

    fun getLoading(): LiveData<Boolean> {
        return loading
    }

    /**
     * Any other state, including null before the first post and the SUCCESSFUL states, ignores the
     * PIN.
     */
    fun submitPin(pin: String) {
        viewModelScope.launch {
            when (getCurrentState().value) {
                NEW -> setNewPin(pin)

                CONFIRM -> changeNewPin(pin)

                CHANGE -> confirmOldPin(pin)

                VERIFY -> verifyPin(pin)

                else -> {}
            }
        }
    }
}
