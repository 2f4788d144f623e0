/*
 * Holds a field's mutable text with optional regex, required flag and matchInput.
 */
package login

import kotlin.text.Regex

class ValidatedField(
    var text: String,
    val rule: Regex?,
    val isRequired: Boolean,
    val matchInput: String?
)
