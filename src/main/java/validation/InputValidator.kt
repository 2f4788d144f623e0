package validation

import app.login2.isRegisterFinalisationPage
import app.login2.isRegisterFirstPage
import app.norvator.tv.norvator.model.tvapi_login.response.FormInput
import app.norvator.tv.norvator.model.tvapi_login.response.FormMode
import app.norvator.tv.norvator.model.tvapi_login.response.ValidationMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds what the user typed into the current sign-in form and checks it against the form's rules:
 * a required field must not be blank, a filled field must match its pattern.
 */
class InputValidator {

    private var formInputs: List<FormInput> = emptyList()
    private val values = LinkedHashMap<String, String>()
    private val messages = MutableStateFlow<Map<String, List<ValidationMessage>>>(emptyMap())
    private val proceed = MutableStateFlow(false)

    /** True while every field of the form is valid. */
    val canProceed: StateFlow<Boolean> = proceed

    /** The field errors to show, by input key. */
    val validationMessages: Flow<Map<String, List<ValidationMessage>>> = messages

    val inputValues: Map<String, String> get() = values.toMap()

    /** A new form: values of fields it no longer has are dropped, its preset values are taken. */
    fun setFormInputs(inputs: List<FormInput>) {
        formInputs = inputs
        values.keys.retainAll(inputs.map { it.key }.toSet())
        inputs.forEach { input -> input.value?.let { values.putIfAbsent(input.key, it) } }
        messages.value = emptyMap()
        proceed.value = isFormValid()
    }

    /**
     * Stores a value. With [singleInput] (the user left the field) its error is shown; while typing
     * an error is only taken away once the value is valid.
     */
    fun setNewInput(key: String, value: String, singleInput: Boolean = false) {
        values[key] = value
        val input = formInputs.firstOrNull { it.key == key }
        val error = input?.let { validate(it, value) }
        val current = messages.value.toMutableMap()
        when {
            error == null -> current.remove(key)
            singleInput -> current[key] = listOf(error)
        }
        messages.value = current
        proceed.value = isFormValid()
    }

    /** The first registration page lets an account be made without the optional card number. */
    fun canCreateAccount(): Boolean = formInputs.isRegisterFirstPage() &&
        formInputs.any { it.mode == FormMode.Numeric && !it.isRequired && values[it.key].isNullOrBlank() }

    /** The form is the last registration page (e-mail and terms). */
    fun isRegistrationRequired(): Boolean = formInputs.isRegisterFinalisationPage()

    private fun isFormValid(): Boolean = formInputs.all { validate(it, values[it.key].orEmpty()) == null }

    private fun validate(input: FormInput, value: String): ValidationMessage? = when {
        value.isBlank() -> if (input.isRequired) ValidationMessage(REQUIRED, listOfNotNull(input.placeholder)) else null
        input.regex?.matches(value) == false -> ValidationMessage(INVALID, listOfNotNull(input.placeholder))
        else -> null
    }

    private companion object {
        const val REQUIRED = "sg.ui.error.field.required"
        const val INVALID = "sg.ui.error.field.invalid"
    }
}
