/*
 * Declares a single stateless RentOutcome instance with no fields of its own.
 */
package app.deals

object EmptyDealItem : RentOutcome()
