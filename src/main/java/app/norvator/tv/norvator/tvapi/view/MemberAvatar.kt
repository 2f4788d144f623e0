package app.norvator.tv.norvator.tvapi.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide

/** A member's round avatar picture, loaded from the member icon's URL. */
class MemberAvatar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    fun setAvatar(url: String?) {
        Glide.with(this).load(url).circleCrop().into(this)
    }
}
