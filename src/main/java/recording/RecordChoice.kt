package recording

/** The user's answer to "record this episode or the whole series". */
enum class RecordChoice {
    SINGLE,
    SERIES,
}
