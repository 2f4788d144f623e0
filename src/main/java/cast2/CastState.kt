package cast2

enum class CastState {
    STATE_AVAILABLE,
    STATE_CASTING,
    STATE_CONNECTING,
    STATE_CONNECTED,
    STATE_UNAVAILABLE,
    STATE_FAILED;

    /**
     * Every state except UNAVAILABLE and FAILED counts as available, including CONNECTING and
     * CASTING.
     */
    fun isCastingAvailable() = this != STATE_UNAVAILABLE && this != STATE_FAILED

    /**
     * @return whether a cast device is either connected or casting
     */
    fun isConnected() = this == STATE_CONNECTED || this == STATE_CASTING
}
