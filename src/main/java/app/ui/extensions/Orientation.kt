/*
 * Image orientations, each holding the orientation query-parameter value.
 */
package app.ui.extensions

enum class Orientation(val type: String) {
    LANDSCAPE("landscape"),
    PORTRAIT("portrait"),
}
