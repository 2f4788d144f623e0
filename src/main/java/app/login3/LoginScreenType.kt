package app.login3

/** What the welcome screen offers a new user, each shown with its own picture. */
enum class LoginScreenType {
    /** The provision offers a free demo. */
    FreeDemo,
    /** Only signing in with an account. */
    Locked,
    /** Signing in, or registering an account. */
    LockedWithRegister,
    /** The device is in a country none of the provision's regions serve. */
    Roamer,
    /** Signing in, or signing up for a subscription. */
    Subscriptions,
}
