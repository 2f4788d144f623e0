/*
 * Rent outcome carrying the play flag that RentDialog chooses when a rent succeeds.
 */
package app.deals

class PlayOutcome(override val play: Boolean) : RentOutcome()
