/*
 * Builds the fixed credentials login screen as a successful Result, and the SOAP body that sends
 * the entered credentials. buildLoginResponse describes the screen with string keys, two required
 * and regex-checked inputs and an optional recovery link. buildSoapAuthRequest then wraps the
 * XML-escaped username and password together with the function item's company and scope.
 */
package app.helpers

import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunctionItem
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationOSD
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResponse
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResult
import app.norvator.tv.norvator.model.tvapi_login.response.FormInput
import app.norvator.tv.norvator.model.tvapi_login.response.FormType
import app.norvator.tv.norvator.model.tvapi_login.response.Link
import app.norvator.tv.norvator.model.tvapi_login.response.RenderType
import app.ui.navbar.ApiCallWrapper

/**
 * The recoveryLink value is never put into the Link; only whether it is null matters, and a null
 * leaves links null.
 */
fun buildLoginResponse(recoveryLink: String?): Result<AuthenticationResponse> {
    // The username accepts only letters, digits and _ . + @ -, so "a.b@c" passes and "a b" fails
    // on the space. The password accepts any 6 to 30 characters, so "12345" fails.
    return ApiCallWrapper.success(
        AuthenticationResponse(
            title = "sg.ui.sso.login.credentials.title",
            authenticationResult = AuthenticationResult.Proceed,
            type = "credentials",
            links = recoveryLink?.let {
                // Holds the single Link, which calls the Recover function and is placed on the
                // right.
                listOf(
                    Link(
                        text = "sg.ui.sso.link.recover",
                        function = AuthenticationFunction.Recover,
                        method = "function",
                        format = "form",
                        position = "right",
                        osd = AuthenticationOSD(
                            "sg.ui.signin.password.forgot",
                            "sg.ui.signin.password.restore"
                        )
                    )
                )
            },
            description = "sg.ui.sso.login.credentials.desc",
            inputs = listOf(
                FormInput(
                    placeholder = "sg.ui.sso.input.username",
                    isRequired = true,
                    key = "username",
                    type = FormType.Text,
                    regex = Regex("^([a-zA-Z0-9_.+@-]+)\$")
                ),
                FormInput(
                    placeholder = "sg.ui.sso.input.password",
                    isRequired = true,
                    key = "password",
                    type = FormType.Password,
                    regex = Regex("^.{6,30}\$")
                )
            ),
            button = "sg.ui.sso.button.login",
            renderType = RenderType.Simple
        )
    )
}

/**
 * A null receiver yields an empty string rather than an exception.
 */
fun AuthenticationFunctionItem?.buildSoapAuthRequest(
    username: String,
    password: String
): String {
    // Only username and password go through escapeXml, so a<b becomes a&lt;b; ssoCompanyName and
    // ssoScope are inserted as they stand. escapeXml replaces & first, so the & of entities added
    // later is not escaped again.
    return this?.run {
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                "xmlns:ws=\"http://services.tvprovider.example/ServiceBus.Webservices.Public\">" +
                "<soapenv:Header/><soapenv:Body><ws:AuthenticateSSOUser>" +
                "<ws:company>$ssoCompanyName</ws:company><ws:userName>${username.escapeXml()}</ws:userName>" +
                "<ws:password>${password.escapeXml()}</ws:password><ws:scope>$ssoScope</ws:scope>" +
                "</ws:AuthenticateSSOUser></soapenv:Body></soapenv:Envelope>"
    } ?: ""
}

// Escapes the characters that have a special meaning in XML text
private fun String.escapeXml(): String = this
    .replace("&", "&amp;")
    .replace("<", "&lt;")
    .replace(">", "&gt;")
    .replace("\"", "&quot;")
    .replace("'", "&apos;")
