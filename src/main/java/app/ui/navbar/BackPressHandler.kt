package app.ui.navbar

/**
 * Marks a page that is opened on top of the navigation: it shows the toolbar with a back button
 * and runs fullscreen (the host hides its navigation while it is on screen).
 */
interface BackPressHandler {
    val isToolbarVisible: Boolean get() = true

    fun hasBackButton(): Boolean = true

    fun isFullscreen(): Boolean = true
}
