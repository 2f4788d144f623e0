/*
 * Maps server login form data onto Android view settings: links split by position, link alignment
 * to gravity, and inputs to autofill hints and keyboard input types. It also classifies a set of
 * inputs as a login, first registration or final registration page by counting and matching their
 * types, keys and modes.
 */
package app.login2

import android.os.Build
import android.text.InputType
import android.view.Gravity
import android.view.View
import androidx.annotation.RequiresApi
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi_login.response.FormInput
import app.norvator.tv.norvator.model.tvapi_login.response.FormMode
import app.norvator.tv.norvator.model.tvapi_login.response.FormType
import app.norvator.tv.norvator.model.tvapi_login.response.Link
import app.norvator.tv.norvator.model.tvapi_login.response.ValidationMessage

private const val NEW = "new"

/**
 * A null list gives an empty result. Together with formLinks, this splits the links by whether
 * position is "form".
 */
fun List<Link>?.footerLinks() = this?.filterNot { it.position == "form" } ?: emptyList()

fun List<Link>?.formLinks() = this?.filter { it.position == "form" } ?: emptyList()

/**
 * The horizontal gravity comes from alignment and is always combined with vertical centering, so
 * "right" gives END or CENTER_VERTICAL.
 */
fun Link.gravity(): Int = when (alignment) {
    "right" -> Gravity.END
    "center" -> Gravity.CENTER
    else -> Gravity.START
} or Gravity.CENTER_VERTICAL

@RequiresApi(Build.VERSION_CODES.O)
fun FormInput.hints(): String? = when {
    type == FormType.Password -> View.AUTOFILL_HINT_PASSWORD
    key == "username" -> View.AUTOFILL_HINT_USERNAME
    else -> null
}

fun FormInput.inputType(): Int {
    // A password key containing "new" skips the masked variation and falls through to the number,
    // email or plain text branches.
    return if (type == FormType.Password && !key.contains(NEW))
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    else if (type == FormType.Number || mode == FormMode.Numeric) InputType.TYPE_CLASS_NUMBER
    else if (mode == FormMode.Email) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    else InputType.TYPE_CLASS_TEXT
}

/**
 * Returns the first message under the "_message" key, or null when that key is absent or its list
 * is empty.
 */
fun Map<String, List<ValidationMessage>>.message() = this["_message"]?.firstOrNull()

fun Collection<FormInput>.passwordFieldCount() = count { it.type == FormType.Password }

fun reversePairingLink() =
    Link(
        text = "sg.ui.ziggoreversepairing.create",
        function = AuthenticationFunction.ReversePairingRequest,
        method = "function",
        position = "footer",
        alignment = "center",
        icon = "e978"
    )

/**
 * The form must have exactly two inputs, including a password and a "username" key.
 */
fun Collection<FormInput>.isLoginPage(): Boolean = size == 2
        && isNotEmpty()
        && any { it.type == FormType.Password }
        && any { it.key == "username" }

/**
 * Needs at least one email mode input and one checkbox. Other inputs are allowed.
 */
fun Collection<FormInput>.isRegisterFinalisationPage(): Boolean = isNotEmpty()
        && any { it.mode == FormMode.Email }
        && any { it.type == FormType.Checkbox }

fun Collection<FormInput>.isRegisterFirstPage(): Boolean = isNotEmpty()
        && any { it.mode == FormMode.Numeric }
