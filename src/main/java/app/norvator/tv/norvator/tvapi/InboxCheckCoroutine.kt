/*
 * Shows the badge count for a navigation component at the given position, but only when that
 * component has an inbox.
 */
package app.norvator.tv.norvator.tvapi

import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent

suspend fun InboxCheckCoroutine(component: NavigationComponent, activity: TVApiMainActivity, mBottomNavigationViewPosition: Int) {
    if (component.isComponentWithInbox()) activity.showBadgeCount(
        component.idAndLocation,
        mBottomNavigationViewPosition
    )
}
