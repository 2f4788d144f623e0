/*
 * Immutable pair of a width and a height, read through getters.
 */
package spacing

data class Dimension (private val width: Int,
                      private val height: Int) {
  fun getHeight(): Int {
    return height
  }

  fun getWidth(): Int {
    return width
  }
}
