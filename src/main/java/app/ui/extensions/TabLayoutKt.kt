package app.ui.extensions

import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout

/** Back to a scrolling strip that starts at the left, before the tabs are measured again. */
fun TabLayout.resetTabLayout() {
    tabMode = TabLayout.MODE_SCROLLABLE
    tabGravity = TabLayout.GRAVITY_START
}

/** Once laid out, tabs that fit the width share it; otherwise the strip keeps scrolling. */
fun TabLayout.applyTabStyle() {
    post {
        val strip = getChildAt(0) as? ViewGroup ?: return@post
        if (strip.width in 1..width) {
            tabMode = TabLayout.MODE_FIXED
            tabGravity = TabLayout.GRAVITY_FILL
        }
    }
}
