package spacing

import android.content.Context
import app.norvator.tv.norvator.R

/** The padding between the screen's edges and its content, in pixels. */
fun Context.getScreenPadding(): Int = resources.getDimensionPixelSize(R.dimen.screen_padding)
