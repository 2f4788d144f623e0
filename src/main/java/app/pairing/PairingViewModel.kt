package app.pairing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di.module.AppPreferences
import app.di.provision.ReversePairingUseCase
import app.di3.toErrorMessage
import app.norvator.tv.norvator.model.login.ReversePairingConfirmParams
import app.norvator.tv.norvator.model.login.ReversePairingConfirmResponse
import app.norvator.tv.norvator.model.login.revers_pairing_tvapi.ReversePairingConfirmTVAPIResponse
import app.norvator.tv.norvator.model.login.revers_pairing_tvapi.isErrorResponse
import app.norvator.tv.norvator.model.login.revers_pairing_tvapi.isSuccessResponse
import app.norvator.tv.norvator.model.tvapi.DeviceList
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.stopmarker.TvApiService
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharedFlow

class PairingViewModel(
    private val transaction: TvApiService,
    private val reversPairingUseCase: ReversePairingUseCase,
    private val sharedPrefs: AppPreferences,
) : ViewModel() {
    // Used for not sending several connection requests.
    private var isConnecting = false

    /**
     * These flows have no replay and no buffer, so an event emitted while nothing is collecting is
     * dropped.
     */
    private val _maxDeviceEvent = MutableSharedFlow<Pair<String, DeviceList>>(0)
    val maxDeviceEvent: SharedFlow<Pair<String, DeviceList>> = _maxDeviceEvent
    private val _pairingSuccess = MutableSharedFlow<String>(0)
    val pairingSuccess: SharedFlow<String> = _pairingSuccess
    private val _onError = MutableSharedFlow<Pair<String, String?>>(0)
    val onError: SharedFlow<Pair<String, String?>> = _onError

    private suspend fun emitError(message: String, errorCode: String? = null) {
        _onError.emit(message to errorCode)
    }

    private suspend fun emitMaxDevices(data: String, deviceList: DeviceList) {
        _maxDeviceEvent.emit(data to deviceList)
    }

    private suspend fun handleConfirmResult(
        data: String,
        response: Result<ReversePairingConfirmResponse>,
    ) {
        when (response) {
            is SuccessResult -> {
                emitPairingSuccess(response.data)
            }

            is ErrorResult -> {
                response.throwable.printStackTrace()
                emitError("sg.ui.account.qr.not_accept")
            }

            is NorvatorErrorResult -> {
                val deviceList = response.error.solution?.deviceList
                // When the error comes with a device list, maxDeviceEvent is emitted instead of an
                // error. It carries the original pairing data so connect can be called again with
                // a removeDeviceId.
                if (deviceList != null) {
                    emitMaxDevices(data, deviceList)
                } else {
                    response.error.toErrorMessage(sharedPrefs.tvapiDebugMode).let {
                        // With useRaw set, the userCode is not passed on, and the error arrives
                        // with a null code.
                        if (it.useRaw) {
                            emitError(it.translationKey)
                        } else {
                            emitError(it.translationKey, response.error.userCode)
                        }
                    }
                }
            }
        }
    }

    private suspend fun emitPairingSuccess(data: ReversePairingConfirmResponse) {
        _pairingSuccess.emit(data.deviceId)
    }

    private suspend fun handleTvApiResponse(data: ReversePairingConfirmTVAPIResponse?) {
        // If the response is neither a success nor an error, nothing is emitted and the caller
        // gets no event.
        when {
            data == null -> emitError("sg.ui.account.qr.not_accept")
            // This success carries no device id, so collectors receive an empty string here. The
            // fallback path emits a real deviceId.
            data.isSuccessResponse() -> _pairingSuccess.emit("")
            data.isErrorResponse() -> {
                // The message is the label, then the message, then the generic not-accepted key,
                // in that order.
                emitError(data.label ?: data.message ?: "sg.ui.account.qr.not_accept", data.userCode)
            }
        }
    }

    private suspend fun handleTvApiConfirm(
        data: String,
        removeDeviceId: String?,
        response: Result<ReversePairingConfirmTVAPIResponse>?,
    ) {
        when (response) {
            // A null result from the use case falls back to confirmReversePairing. This is the
            // only path that sends removeDeviceId.
            null -> {
                val response =
                    transaction.confirmReversePairing(ReversePairingConfirmParams(data, removeDeviceId))
                handleConfirmResult(data, response)
            }

            is SuccessResult -> {
                handleTvApiResponse(response.data)
            }

            is ErrorResult -> {
                response.throwable.printStackTrace()
                emitError("sg.ui.account.qr.not_accept")
            }

            is NorvatorErrorResult -> {
                val deviceList = response.error.solution?.deviceList
                if (deviceList != null) {
                    emitMaxDevices(data, deviceList)
                } else {
                    response.error.toErrorMessage(sharedPrefs.tvapiDebugMode).let {
                        if (it.useRaw) {
                            emitError(it.translationKey)
                        } else {
                            emitError(it.translationKey, response.error.userCode)
                        }
                    }
                }
            }
        }
    }


    fun connect(data: String, removeDeviceId: String? = null, onNewConnection: () -> Unit) {
        // This flag is never cleared here. The caller must call onConnectionFinished, or every
        // later connect call returns without doing anything, including retries with
        // removeDeviceId.
        if (isConnecting) return
        isConnecting = true
        onNewConnection()

        viewModelScope.launch {
            val response = reversPairingUseCase.confirm(data)
            handleTvApiConfirm(data, removeDeviceId, response)
        }
    }

    fun onConnectionFinished() {
        isConnecting = false
    }

}
