/*
 * Extension helpers that sort a confirmation reply into error or success by its pairingResult.
 * JvmName sets the class name Java callers see.
 */
@file:JvmName("ReversePairingConfirmTVAPIResponseKt")

package app.norvator.tv.norvator.model.login.revers_pairing_tvapi

import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResult

/**
 * Four results count as errors. A null pairingResult makes this and isSuccessResponse both return
 * false.
 */
fun ReversePairingConfirmTVAPIResponse.isErrorResponse():Boolean{
    return pairingResult == AuthenticationResult.Error || pairingResult == AuthenticationResult.Fatal || pairingResult == AuthenticationResult.Invalid || pairingResult==AuthenticationResult.Failed
}

/**
 * Success and Proceed both count as success.
 */
fun ReversePairingConfirmTVAPIResponse.isSuccessResponse():Boolean{
    return pairingResult == AuthenticationResult.Success || pairingResult == AuthenticationResult.Proceed
}
