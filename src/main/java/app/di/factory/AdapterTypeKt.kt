package app.di.factory

/**
 * GRID and LINEAR_PLAYER count; LINEAR_LIVE_TV does not.
 */
fun ListType.isTabletOrPlayer(): Boolean {
    return this == ListType.GRID || this == ListType.LINEAR_PLAYER
}

/**
 * The phone's list, LINEAR_LIVE_TV: every kind that is neither the tablet grid nor the player's.
 */
fun ListType.isMobile(): Boolean = !isTabletOrPlayer()

/**
 * Disabled only for LINEAR_PLAYER.
 */
val ListType.isUserInputEnabled get(): Boolean {
    return this == ListType.GRID || this == ListType.LINEAR_LIVE_TV
}

/**
 * -1 means no recommended size.
 */
fun ListType.isGridWithHeight(recommendedHeight: Int): Boolean {
    return this == ListType.GRID && recommendedHeight != -1
}

fun ListType.isPlayerWithWidth(recommendedWidth: Int): Boolean {
    return this == ListType.LINEAR_PLAYER && recommendedWidth != -1
}
