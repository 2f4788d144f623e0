package norvaren

/**
 * NorvaRenContract sends PinAction under "state", not this type.
 */
enum class PinScreenState {
    NEW,
    CHANGE,
    CONFIRM,
    VERIFY,
    VERIFY_SUCCESSFUL,
    CHANGE_SUCCESSFUL,
    PIN_ERROR
}
