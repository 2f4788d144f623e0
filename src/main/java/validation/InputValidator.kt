package validation

import app.norvator.tv.norvator.model.tvapi_login.response.FormInput
import app.norvator.tv.norvator.model.tvapi_login.response.FormMode
import app.norvator.tv.norvator.model.tvapi_login.response.FormType
import app.norvator.tv.norvator.model.tvapi_login.response.ValidationMessage
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Checks what the user types into the fields of a login or registration form against the form's
 * own rules (required fields, patterns) and tells whether the form can be sent.
 */
class InputValidator @Inject constructor() {

    private var formInputs: List<FormInput> = emptyList()
    private val values = LinkedHashMap<String, String>()

    private val _canProceed = MutableStateFlow(false)
    val canProceed: StateFlow<Boolean> = _canProceed

    private val _validationMessages = MutableSharedFlow<Map<String, List<ValidationMessage>>>(extraBufferCapacity = 1)
    val validationMessages: Flow<Map<String, List<ValidationMessage>>> = _validationMessages

    /** The values typed so far, by field key. */
    val inputValues: Map<String, String> get() = values.toMap()

    /** A new form replaces the old one; its preset values are the starting input. */
    fun setFormInputs(inputs: List<FormInput>) {
        formInputs = inputs
        values.clear()
        inputs.forEach { input -> values[input.key] = input.value.orEmpty() }
        _canProceed.value = inputs.all(::isValid)
    }

    /**
     * Stores [value] for the field [key]. With [singleInput] only this field's message is sent
     * (the user is editing one field among several); otherwise every field is checked.
     */
    fun setNewInput(key: String, value: String, singleInput: Boolean = false) {
        values[key] = value
        _canProceed.value = formInputs.all(::isValid)
        val checked = if (singleInput) formInputs.filter { it.key == key } else formInputs
        _validationMessages.tryEmit(checked.associate { it.key to messagesFor(it) })
    }

    /** The register form offers an optional smart card field that was left empty. */
    fun canCreateAccount(): Boolean = formInputs.any {
        it.key.contains(SMART_CARD, ignoreCase = true) && !it.isRequired && values[it.key].isNullOrBlank()
    }

    /** The form asks for a new account: a new password or an e-mail address to register. */
    fun isRegistrationRequired(): Boolean = formInputs.any {
        (it.type == FormType.Password && it.key.contains(NEW)) || it.mode == FormMode.Email
    }

    private fun isValid(input: FormInput): Boolean {
        val value = values[input.key].orEmpty()
        if (value.isBlank()) return !input.isRequired
        return input.regex?.matches(value) ?: true
    }

    /** A non-empty value that breaks the field's pattern gets a message; an empty one is not flagged while typing. */
    private fun messagesFor(input: FormInput): List<ValidationMessage> {
        val value = values[input.key].orEmpty()
        return if (value.isNotEmpty() && input.regex?.matches(value) == false) {
            listOf(ValidationMessage(label = INVALID_LABEL, labelParams = listOfNotNull(input.placeholder)))
        } else {
            emptyList()
        }
    }

    private companion object {
        const val SMART_CARD = "smartcard"
        const val NEW = "new"
        const val INVALID_LABEL = "sg.ui.error.input.invalid"
    }
}
