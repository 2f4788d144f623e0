/*
 * Shows a brief backward or forward seek indicator. seekBack or seekForward makes the matching
 * panel visible and fades it in. A coroutine then lights that panel's three icons in timed steps,
 * holds, clears them, and fades the panel out before setting it to GONE. Both labels are set once
 * at construction through the injected translator. The two directions share all animation code and
 * differ only in the panel and icon list passed in.
 */
package app.norvator.tv.norvator.player.ui.controls

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.norvator.tv.norvator.ExApplication
import app.helpers.countFlow
import app.helpers.delayedFlow
import app.helpers.viewScope
import kotlinx.coroutines.launch
import app.di.ResourceIds
import app.di.ViewIds
import app.di3.Translator
import tv.norvator.norvator_components.FontImageView
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class TenSecSeekView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0, defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val backward: ConstraintLayout
    private val forward: ConstraintLayout
    private val backwardText: TextView
    private val forwardText: TextView
    private val forwardIcon1: FontImageView
    private val forwardIcon2: FontImageView
    private val forwardIcon3: FontImageView
    private var forwardIcons: List<FontImageView> = emptyList()
    private val backwardIcon1: FontImageView
    private val backwardIcon2: FontImageView
    private val backwardIcon3: FontImageView
    private var backwardIcons: List<FontImageView> = emptyList()

    @Inject
    lateinit var translator: Translator

    init {
        // Injection must run first because initText, at the end of this block, reads translator.
        ExApplication.appComponent().injectTenSecSeekView(this)
        // Inflating into this layout has to happen before the findViewById lookups below, or they
        // would find nothing.
        View.inflate(context, ResourceIds.tenSecSeekView, this)
        backward = findViewById(ViewIds.backward)
        forward = findViewById(ViewIds.forward)
        backwardText = findViewById(ViewIds.backwardText)
        forwardText = findViewById(ViewIds.forwardText)
        forwardIcon1 = findViewById(ViewIds.forwardIcon1)
        forwardIcon2 = findViewById(ViewIds.forwardIcon2)
        forwardIcon3 = findViewById(ViewIds.forwardIcon3)
        backwardIcon1 = findViewById(ViewIds.backwardIcon1)
        backwardIcon2 = findViewById(ViewIds.backwardIcon2)
        backwardIcon3 = findViewById(ViewIds.backwardIcon3)
        // Order matters: fadeIcons indexes these lists by position, so icon 1 lights first.
        forwardIcons = listOf(forwardIcon1, forwardIcon2, forwardIcon3)
        backwardIcons = listOf(backwardIcon1, backwardIcon2, backwardIcon3)
        initText()
    }

    private fun initText() {
        // The same value feeds both labels, so the two directions always show the same amount.
        val time = 10L
        backwardText.text = translator.translate("sg.ui.player.seek.sec", time)
        forwardText.text = translator.translate("sg.ui.player.seek.sec", time)
    }

    private fun showView(
        isShown: Boolean,
        view: ConstraintLayout,
        afterAnimation: () -> Unit
    ) {
        // Fading in goes from alpha 0 to 1, and fading out goes from 1 to 0.
        val animation = if (isShown) AlphaAnimation(OPACITY_DEFAULT, OPACITY_1)
        else AlphaAnimation(OPACITY_1, OPACITY_DEFAULT)
        animation.apply {
            duration = FADE_DURATION
            // Keeps the panel at the animation's end alpha instead of letting it snap back to the
            // view's own alpha once the animation ends.
            fillAfter = true
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) = Unit
                // The callback chains the stages: after the fade-in it starts the icon sequence,
                // and after the fade-out it hides the panel.
                override fun onAnimationEnd(animation: Animation?) = afterAnimation()
                override fun onAnimationStart(animation: Animation?) = Unit
            })
        }
        view.startAnimation(animation)
    }

    private fun startSeek(view: ConstraintLayout, iconViews: List<FontImageView>) {
        view.visibility = View.VISIBLE
        showView(true, view) {
            viewScope.launch {
                fadeIcons(iconViews)
                delayedFlow(SHOWING_TIME_IN_MILLIS, TimeUnit.MILLISECONDS).collect {
                    // Resetting every icon to 0 means the next seek starts with all icons unlit.
                    iconViews.forEach {
                        it.alpha = OPACITY_DEFAULT
                    }
                    showView(false, view) { hideIconsEnd(view) }
                }
            }
        }
    }

    // On each tick, icons up to the tick index are lit, the newest one fully opaque
    private suspend fun fadeIcons(iconViews: List<FontImageView>) {
        countFlow(ANIM_DURATION_IN_MILLIS, TimeUnit.MILLISECONDS, REPEAT_COUNT).collect {
            // Example: on tick 2, icon 0 gets opacity[2] = 0.25, icon 1 gets 0.5 and icon 2 gets
            // 1. Ticks must stay within 0..2, the index range of both the icon list and opacity.
            if (it >= 0) {
                (0..it).forEach { i ->
                    iconViews[i].alpha = opacity[it - i]
                }
            }
        }
    }

    fun seekBack() = startSeek(backward, backwardIcons)
    fun seekForward() = startSeek(forward, forwardIcons)

    private fun hideIconsEnd(view: ConstraintLayout) {
        view.visibility = View.GONE
    }

    /**
     * Initialized after the init block, in declaration order. It is read only from fadeIcons,
     * which runs after construction, so it is set by then.
     */
    private val opacity = listOf(OPACITY_1, OPACITY_2, OPACITY_3)

    companion object {
        // This is the hold after the icon sequence, before the 200 ms fade-out.
        private const val SHOWING_TIME_IN_MILLIS = 360L
        private const val ANIM_DURATION_IN_MILLIS = 120L
        private const val FADE_DURATION = 200L
        private const val OPACITY_1 = 1f
        private const val OPACITY_2 = 0.5f
        private const val OPACITY_3 = 0.25f
        private const val OPACITY_DEFAULT = 0f
        private const val REPEAT_COUNT = 3
    }
}
