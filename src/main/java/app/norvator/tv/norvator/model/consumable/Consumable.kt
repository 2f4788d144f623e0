package app.norvator.tv.norvator.model.consumable

/** An event that is handled once: after [consume] its [value] reads null. */
class Consumable<T>(value: T?) {
    var value: T? = value
        private set

    fun consume() {
        value = null
    }
}
