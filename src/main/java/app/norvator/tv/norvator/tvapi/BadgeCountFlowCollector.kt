/*
 * Pushes each emitted count onto every badge in the activity's badge map until the flow ends.
 */
package app.norvator.tv.norvator.tvapi

import com.google.android.material.badge.BadgeDrawable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

suspend fun BadgeCountFlowCollector(badgeCount: Flow<Number>, activity: TVApiMainActivity) {
    badgeCount.collect(object : FlowCollector<Number> {
        override suspend fun emit(value: Number) {
            // Truncates fractions, so a count of 2.7 becomes 2.
            val number = value.toInt()
            for ((_, badgeDrawable) in activity.badgeDrawableMap) {
                (badgeDrawable as BadgeDrawable).isVisible = number > 0
                badgeDrawable.number = number
            }
        }
    })
}
