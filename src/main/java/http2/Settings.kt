package http2

/**
 * Settings values indexed by id; a bit set records which ids have a value.
 */
class Settings {
  private var set = 0
  private val values = IntArray(COUNT)

  operator fun set(id: Int, value: Int): Settings {
    // Ids outside 0 until COUNT are ignored, so the bit set only holds bits 0 to 9.
    if (id >= 0 && id < values.size) {
      set = set or (1 shl id)
      values[id] = value
    }
    return this
  }

  /**
   * Returns 0 for an id that was never set; an id outside the array throws.
   */
  fun valueAt(id: Int): Int = values[id]

  fun getHeaderTableSize(): Int {
    return if (set and FLAG_HEADER_TABLE_SIZE != 0) values[HEADER_TABLE_SIZE] else -1
  }

  fun getInitialWindowSize(): Int {
    return if (set and FLAG_INITIAL_WINDOW_SIZE != 0) values[INITIAL_WINDOW_SIZE] else DEFAULT_INITIAL_WINDOW_SIZE
  }

  fun getMaxConcurrentStreams(): Int {
    // An unset limit means no limit.
    return if (set and FLAG_MAX_CONCURRENT_STREAMS != 0) values[MAX_CONCURRENT_STREAMS] else Integer.MAX_VALUE
  }

  /** Returns the stored max frame size, or `defaultValue` if it is unset. */
  fun getMaxFrameSize(defaultValue: Int): Int {
    return if (set and FLAG_MAX_FRAME_SIZE != 0) values[MAX_FRAME_SIZE] else defaultValue
  }

  /** Returns true if a value has been set for `id`. */
  fun isSet(id: Int) = set and (1 shl id) != 0

  /** Returns the number of values that have been set. */
  fun size() = Integer.bitCount(set)

  /** Writes the values set in `other` into this. */
  fun merge(other: Settings) {
    // Only ids set in other are overwritten; ids set only here keep their values.
    for (i in 0 until COUNT) {
      if (!other.isSet(i)) continue
      set(i, other.valueAt(i))
    }
  }

  companion object {
    const val HEADER_TABLE_SIZE = 1
    const val MAX_CONCURRENT_STREAMS = 4
    const val INITIAL_WINDOW_SIZE = 7
    const val MAX_FRAME_SIZE = 5
    const val COUNT = 10

    /**
     * Each flag is the bit at its id, e.g. INITIAL_WINDOW_SIZE 7 gives 128.
     */
    private const val FLAG_HEADER_TABLE_SIZE = 1 shl HEADER_TABLE_SIZE
    private const val FLAG_MAX_CONCURRENT_STREAMS = 1 shl MAX_CONCURRENT_STREAMS
    private const val FLAG_INITIAL_WINDOW_SIZE = 1 shl INITIAL_WINDOW_SIZE
    private const val FLAG_MAX_FRAME_SIZE = 1 shl MAX_FRAME_SIZE

    const val DEFAULT_INITIAL_WINDOW_SIZE = 65535
  }
}
