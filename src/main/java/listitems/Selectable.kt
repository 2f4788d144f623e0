/*
 * Declares two flags for hiding an asset's title and subtitle.
 */
package listitems

interface Selectable {
    val hideAssetTitle: Boolean
    val hideAssetSubtitle: Boolean
}
