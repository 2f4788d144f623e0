package app.norvator.tv.norvator.model.tvapi_login.response

import app.norvator.tv.norvator.model.account.AccountBody
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.Serializable

/**
 * An answer of an authentication endpoint: either a form to fill in (Proceed), validation errors
 * (Invalid), the SSO token (Success) or an error.
 */
data class AuthenticationResponse(
    @SerializedName("authenticationResult") val authenticationResult: AuthenticationResult? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("inputs") val inputs: List<FormInput>? = null,
    @SerializedName("button") val button: String? = null,
    @SerializedName("renderType") val renderType: RenderType? = null,
    @SerializedName("links") val links: List<Link>? = null,
    @SerializedName("validation") val validation: Map<String, List<ValidationMessage>>? = null,
    @SerializedName("autoFill") val autoFill: Map<String, String>? = null,
    @SerializedName("ticket") val ticket: String? = null,
    @SerializedName("timer") val timer: Int? = null,
    @SerializedName("resendLabel") val resendLabel: String? = null,
    @SerializedName("resendable") val resendable: Boolean? = null,
    @SerializedName("account") val account: AccountBody? = null,
    @SerializedName("ssoToken") val ssoToken: String? = null,
    @SerializedName("redirect") val redirect: String? = null,
    @SerializedName("shouldLogout") val shouldLogout: Boolean? = null,
    @SerializedName("label") val label: String? = null,
    @SerializedName("labelParams") val labelParams: List<String>? = null,
    @SerializedName("statusCode") val statusCode: Int? = null,
    @SerializedName("Message") val message: String? = null,
) : Serializable {
    /** The form's fields, its submit label and its description, as the form screens name them. */
    val formInputs: List<FormInput>? get() = inputs
    val proceedLabel: String? get() = button
    val descriptionLabel: String? get() = description
}

enum class AuthenticationResult {
    Proceed,
    Invalid,
    Success,
    Error,
    Fatal,
    Failed,
}

/** Every result the client knows how to handle. */
fun AuthenticationResult.isCorrectResponse(): Boolean = this in AuthenticationResult.values()

/** How the form is drawn; Otp is a one-time code form, with a resend button. */
enum class RenderType {
    Simple,
    Full,
    Otp,
}

enum class FormType {
    Text,
    Number,
    Password,
    Checkbox,
}

enum class FormMode {
    Email,
    Numeric,
}

/** One field of a form; [prefix] is shown before the value and not sent with it. */
data class FormInput(
    @SerializedName("key") val key: String,
    @SerializedName("type") val type: FormType? = FormType.Text,
    @SerializedName("mode") val mode: FormMode? = null,
    @SerializedName("placeholder") val placeholder: String? = null,
    @SerializedName("isRequired") val isRequired: Boolean = false,
    @SerializedName("regex") @JsonAdapter(RegexAdapter::class) val regex: Regex? = null,
    @SerializedName("prefix") val prefix: String? = null,
    @SerializedName("value") val value: String? = null,
    @SerializedName("descriptionLabel") val descriptionLabel: String? = null,
) : Serializable {
    /** The field's label (its placeholder) and whether it must be filled, as the form screens name them. */
    val label: String? get() = placeholder
    val required: Boolean get() = isRequired
}

/** The value the user typed, without the field's prefix. */
fun FormInput.removePrefix(text: String): String = prefix?.let { text.removePrefix(it) } ?: text

/** A link under a form: a function to switch to, a URL, or a page; [osd] asks before following. */
data class Link(
    @SerializedName("text") val text: String? = null,
    @SerializedName("function") val function: AuthenticationFunction? = null,
    @SerializedName("method") val method: String? = null,
    @SerializedName("format") val format: String? = null,
    @SerializedName("position") val position: String? = null,
    @SerializedName("alignment") val alignment: String? = null,
    @SerializedName("icon") val icon: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("osd") val osd: AuthenticationOSD? = null,
    @SerializedName("descriptionLabel") val descriptionLabel: String? = null,
) : Serializable {
    /** The link's text and its confirmation, as the form screens name them. */
    val label: String? get() = text
    val authenticationOSD: AuthenticationOSD? get() = osd
}

/** A confirmation shown before a link is followed. */
data class AuthenticationOSD(
    @SerializedName("title") val title: String?,
    @SerializedName("description") val description: String?,
) : Serializable

/** A validation error of a field; [expiry] (a TV API date) is set on one-time codes. */
data class ValidationMessage(
    @SerializedName("label") val label: String?,
    @SerializedName("labelParams") val labelParams: List<String>? = null,
    @SerializedName("expiry") val expiry: String? = null,
) : Serializable

/** Reads and writes a field's pattern as a plain JSON string. */
class RegexAdapter : TypeAdapter<Regex?>() {
    override fun write(out: JsonWriter, value: Regex?) {
        if (value == null) out.nullValue() else out.value(value.pattern)
    }

    override fun read(reader: JsonReader): Regex? =
        if (reader.peek() == JsonToken.NULL) reader.nextNull().let { null } else Regex(reader.nextString())
}
