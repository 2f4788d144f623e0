package forgotpassword

import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResponse
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResult
import app.norvator.tv.norvator.model.tvapi_login.response.FormInput
import app.norvator.tv.norvator.model.tvapi_login.response.FormMode
import app.norvator.tv.norvator.model.tvapi_login.response.FormType
import app.norvator.tv.norvator.model.tvapi_login.response.Link
import app.norvator.tv.norvator.model.tvapi_login.response.RenderType
import app.ui.navbar.ApiCallWrapper

/**
 * The forgot-password step the client draws itself: a link under the login form, and a form that
 * asks for the user name; the request is sent by [ForgotPasswordRequester].
 */
object ForgotPasswordApi {

    private const val TICKET = "forgotPassword"

    fun forgotPasswordLink(): Link = Link(
        text = "sg.ui.signin.password.forgot",
        function = AuthenticationFunction.ForgotPassword,
        method = "function",
        position = "form",
        alignment = "right",
    )

    /** The form, with [userInput] (what was typed as user name on the login form) filled in. */
    fun requestResult(userInput: String?): Result<AuthenticationResponse> = ApiCallWrapper.success(
        AuthenticationResponse(
            authenticationResult = AuthenticationResult.Proceed,
            title = "sg.ui.signin.password.forgot",
            description = "sg.ui.signin.password.restore",
            type = "forgotPassword",
            inputs = listOf(
                FormInput(
                    key = "username",
                    type = FormType.Text,
                    mode = FormMode.Email,
                    placeholder = "sg.ui.sso.input.username",
                    isRequired = true,
                    value = userInput,
                )
            ),
            button = "sg.ui.action.send",
            renderType = RenderType.Simple,
            ticket = TICKET,
        )
    )
}
