package app.ui

import android.content.res.ColorStateList
import android.widget.ImageView
import app.di.module.AppPreferences
import app.di3.MemberRepository
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.model.tvapi.getData
import cast2.CastViewRepository
import com.bumptech.glide.Glide
import tv.norvator.norvator_components.FontImageView
import tv.norvator.norvator_components.fontDrawable

/**
 * The icons of the navigation: each component's font icon, the selected member's avatar in place
 * of the "more" icon, and the cast button's icon for the cast state.
 */
class ComponentIconProvider(
    private val memberRepository: MemberRepository,
    private val sharedPrefs: AppPreferences,
    private val castViewRepository: CastViewRepository,
) {

    /** Shows the cast button's connected icon while a device is connected or casting. */
    fun loadIcon(view: FontImageView) {
        view.setIcon(if (castViewRepository.castState.value?.isConnected() == true) CAST_CONNECTED_ICON else CAST_ICON)
    }

    /** Shows the selected member's avatar when [showMemberAvatar] and a member is chosen, else the component's icon. */
    suspend fun bindIcon(icon: ImageView, component: NavigationComponent, showMemberAvatar: Boolean, tint: ColorStateList?) {
        val avatarUrl = if (showMemberAvatar) selectedMemberAvatar() else null
        if (avatarUrl.isNullOrBlank()) {
            bindFallbackIcon(icon, component, tint)
        } else {
            Glide.with(icon).load(avatarUrl).circleCrop().into(icon)
        }
    }

    /** The component's font icon in [tint]; no icon when the component names none. */
    fun bindFallbackIcon(icon: ImageView, component: NavigationComponent, tint: ColorStateList?) {
        val code = component.icon ?: return icon.setImageDrawable(null)
        icon.setImageDrawable(icon.context.fontDrawable(code) { tint?.let { color(it) } })
    }

    private suspend fun selectedMemberAvatar(): String? {
        val memberId = sharedPrefs.memberId.takeIf { it.isNotBlank() } ?: return null
        return memberRepository.getMembers().getData()?.firstOrNull { it.id == memberId }?.icon?.url
    }

    private companion object {
        const val CAST_ICON = "e92b"
        const val CAST_CONNECTED_ICON = "e912"
    }
}
