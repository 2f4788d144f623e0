/*
 * Supports the sign-in sheet: it maps each chosen LogAction to an analytics call and decides which
 * buttons the sheet shows. resolveButtons picks the sign-in action from the stored authentication
 * API. It then fetches the provision to choose an optional sign-up action. Only for TVAPI with
 * linking required are the two swapped so sign-up leads; otherwise only the sign-in button is
 * returned.
 */
package login

import androidx.lifecycle.ViewModel
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import core.AnalyticsProvider
import login.GenericActionsBottomSheetDialog.LogAction
import app.di.module.AppPreferences
import provision.isLinkRequired
import provision.isRegistrationRequired
import provision.isSignupRequired
import app.login.di.ProvisionRepository

class SignInViewModel(
    private val sharedPrefs: AppPreferences,
    private val provisionRepository: ProvisionRepository
) : ViewModel() {

    private val analyticsAgentHelper = AnalyticsProvider.agentHelper()

    fun trackLogAction(logAction: LogAction) {
        when (logAction) {
            // Both sign-in actions track "signin", and REGISTER and SIGNUP track "create". SUBMIT
            // and CANCEL track nothing.
            LogAction.SIGN_IN_SAPI, LogAction.SIGN_IN_TVAPI -> analyticsAgentHelper.trackParam("signin")
            LogAction.REGISTER, LogAction.SIGNUP -> analyticsAgentHelper.trackParam("create")
            else -> {}
        }
    }

    suspend fun resolveButtons(): GenericActionsBottomSheetDialog.ButtonsModel {
        val authMethod = sharedPrefs.authenticationApi

        val primaryText: String
        // This when has no else, so it must cover every AuthenticationApi case. Both branches set
        // the same text and differ only in action.
        val primaryAction = when (authMethod) {
            AuthenticationApi.SAPI -> {
                primaryText = "sg.ui.action.signin"
                LogAction.SIGN_IN_SAPI
            }
            AuthenticationApi.TVAPI -> {
                primaryText = "sg.ui.action.signin"
                LogAction.SIGN_IN_TVAPI
            }
        }

        val secondaryText: String?
        val secondaryAction: LogAction?

        when {
            // Registration is checked first, so when both checks pass REGISTER wins.
            // fetchProvision is a separate suspend call in each check.
            provisionRepository.fetchProvision().isRegistrationRequired() -> {
                secondaryText = "sg.ui.action.signup"
                secondaryAction = LogAction.REGISTER
            }
            provisionRepository.fetchProvision().isSignupRequired() -> {
                secondaryText = "sg.ui.action.signup"
                secondaryAction = LogAction.SIGNUP
            }
            else -> {
                secondaryText = null
                secondaryAction = null
            }
        }

        // Only TVAPI consults the link check; SAPI never shows a secondary button.
        val shouldShowSecondary = when (authMethod) {
            AuthenticationApi.TVAPI -> provisionRepository.fetchProvision().isLinkRequired()
            else -> false
        }

        // When linking is required, the sign-up button takes the primary place and sign-in moves to secondary
        val buttons = if (shouldShowSecondary && secondaryText != null) {
            // Example: TVAPI, link required and registration required gives primary
            // "sg.ui.action.signup"/REGISTER and secondary "sg.ui.action.signin"/SIGN_IN_TVAPI.
            // secondaryAction!! holds because it is always set together with secondaryText.
            GenericActionsBottomSheetDialog.ButtonsModel(
                GenericActionsBottomSheetDialog.ButtonsModel.ButtonModel(secondaryText, secondaryAction!!),
                GenericActionsBottomSheetDialog.ButtonsModel.ButtonModel(primaryText, primaryAction)
            )
        } else {
            // Without linking, any sign-up option found above is dropped and only sign-in is
            // shown.
            GenericActionsBottomSheetDialog.ButtonsModel(
                GenericActionsBottomSheetDialog.ButtonsModel.ButtonModel(primaryText, primaryAction),
                null
            )
        }

        return buttons
    }
}
