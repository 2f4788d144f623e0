/*
 * Helpers that classify a RecyclerView layout manager and choose a horizontal padding according to
 * device type.
 */
package spacing

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.DateLabelFormatter
import util.getSpace
import util.getSpaceDouble

fun isHorizontalLinear(manager: RecyclerView.LayoutManager?) = manager.isHorizontalLinearLayoutManager()

fun isGridLayout(manager: RecyclerView.LayoutManager?) = manager.isGridLayoutManager()

/**
 * A null manager fails the type check, so both public checks return false for it.
 */
private fun RecyclerView.LayoutManager?.isGridLayoutManager() =
  this is GridLayoutManager

/**
 * GridLayoutManager extends LinearLayoutManager, so a horizontal grid also passes this check.
 */
private fun RecyclerView.LayoutManager?.isHorizontalLinearLayoutManager() =
  this is LinearLayoutManager && this.orientation == LinearLayoutManager.HORIZONTAL

/**
 * Uses getSpaceDouble when DateLabelFormatter.isTablet reports true, otherwise getSpace.
 */
fun Context.shortAssetInsideHorizontalPadding(): Int {
  return if (DateLabelFormatter.isTablet(this)) {
    this.getSpaceDouble()
  } else {
    this.getSpace()
  }
}
