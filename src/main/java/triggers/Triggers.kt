package triggers

/** When an SQLite trigger runs relative to the statement that fires it. */
enum class TriggerType(val sql: String) {
    BEFORE("BEFORE"),
    AFTER("AFTER"),
    INSTEAD_OF("INSTEAD OF"),
}

/** The statement on a table that fires an SQLite trigger. */
enum class TriggerEvent(val sql: String) {
    INSERT("INSERT"),
    UPDATE("UPDATE"),
    DELETE("DELETE"),
}
