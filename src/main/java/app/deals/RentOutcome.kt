package app.deals

/**
 * Base of the outcomes resumed by RentDialog. play defaults to false unless a subclass such as
 * PlayOutcome overrides it.
 */
sealed class RentOutcome {
    open val play: Boolean = false
}
