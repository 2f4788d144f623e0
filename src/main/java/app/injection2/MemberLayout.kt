/*
 * Adjusts the top margins of a member's nickname and avatar, but only when shown from settings;
 * other callers keep their layout margins. With a member_settings_offset of 20 px, the nickname
 * gets 20 with offset or 30 without, and the avatar 0 or 10.
 */
package app.injection2

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.norvator.tv.norvator.tvapi.view.MemberAvatar
import res.DimenRes

internal fun applyNicknameOffsets(
    context: Context,
    avatar: MemberAvatar,
    nickName: AppCompatTextView,
    isFromSettings: Boolean,
    shouldBeWithOffset: Boolean = false,
) {
    if (!isFromSettings) return

    val smallOffset = context.resources.getDimensionPixelSize(DimenRes.member_settings_offset)

    (nickName.layoutParams as? ConstraintLayout.LayoutParams)?.run {
        topMargin = if (shouldBeWithOffset) smallOffset else (1.5 * smallOffset).toInt()
    }

    (avatar.layoutParams as? ConstraintLayout.LayoutParams)?.run {
        topMargin = if (shouldBeWithOffset) 0 else smallOffset / 2
    }
}
