/*
 * Holds a fixed version label built once from three constant parts.
 */
package app.account

class VersionInfo {
    /**
     * Yields "11.3.1 (7c66aee) 1717682323", formatted in the default locale.
     */
    val fullVersionName = "%s (%s) %d".format("11.3.1", "7c66aee", 1717682323)
}
