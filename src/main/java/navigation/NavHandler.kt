/*
 * Lists the host-side callbacks NavRouter drives: opening details or autoplaying an asset, gating
 * a route behind a PIN, and showing either a nav component or a single-component screen. It also
 * provides the page and top-component ids those routes need.
 */
package navigation

import android.os.Bundle
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent

interface NavHandler {
    fun goToDetailsFromNavAsset(assetId: String, autoPlay: Boolean = false)
    fun requirePin(onSuccess: () -> Unit)
    fun showNavComponent(type: ComponentType, navigationComponent: NavigationComponent, topComponentId: String?)
    fun showSingleComponent(singleComponentType: SingleComponentType, arguments: Bundle?)

    val topComponentId: String
    val pageId: String
}
