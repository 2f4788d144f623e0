/*
 * Binary search over an IntArray range, used to find which segment of a SegmentedByteString holds
 * a byte position.
 */
package app.io.buffer

import okio.SegmentedByteString

internal fun IntArray.binarySearch(value: Int, fromIndex: Int, toIndex: Int): Int {
    var low = fromIndex
    var high = toIndex - 1

    while (low <= high) {
        val mid = (low + high) ushr 1
        val midVal = this[mid]

        when {
            midVal < value -> low = mid + 1
            midVal > value -> high = mid - 1
            else -> return mid
        }
    }
    return -(low + 1)
}


internal fun SegmentedByteString.segment(pos: Int): Int {
    // Searching for pos + 1 maps a miss to its insertion point: with directory [3, 7], pos 2 finds
    // index 0, and pos 3 gives -2, which inverts to 1.
    val index = directory.binarySearch(pos + 1, 0, segments.size)

    return if (index < 0) {
        index.inv()
    } else {
        index
    }
}
