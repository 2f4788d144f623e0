package di

/** The ways a user can sign in; [labelKey] is the translation key of its name in the chooser. */
enum class LoginType(val labelKey: String) {
    SMS("sg.ui.signin.type.sms"),
    DIGIT_LOGIN("sg.ui.signin.type.digit"),
    PASS_LOGIN("sg.ui.signin.type.password"),
    SSO("sg.ui.signin.type.sso"),
}
