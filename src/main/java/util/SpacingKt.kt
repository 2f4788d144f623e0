package util

import android.content.Context
import app.norvator.tv.norvator.R

/** The base spacing unit, in pixels. */
fun Context.getSpace(): Int = resources.getDimensionPixelSize(R.dimen.space)

fun Context.getSpaceHalf(): Int = getSpace() / 2

fun Context.getSpaceDouble(): Int = getSpace() * 2

fun Context.getSpaceQuadruple(): Int = getSpace() * 4

/** The margin kept free at the left and right edges of the screen. */
fun Context.getSafeSpaceMargin(): Int = resources.getDimensionPixelSize(R.dimen.safe_space_margin)

fun Context.getHalfSafeSpaceMargin(): Int = getSafeSpaceMargin() / 2
