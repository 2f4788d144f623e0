package casting

import app.ui.navbar.BaseActivity

/**
 * Injects a screen that shows the cast menu; built around that screen's CastDialogFactory.
 */
interface CastComponent {
    fun inject(activity: BaseActivity)
}
