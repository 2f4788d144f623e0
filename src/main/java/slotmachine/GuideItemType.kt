package slotmachine

/** The kinds of guide rows; each kind has its own holder (ProgramViewHolder, CompactProgramViewHolder). */
object GuideItemType {
    enum class ItemType {
        PROGRAM,
        COMPACT_PROGRAM,
    }
}
