/*
 * Holder wrapping a bare View created with the parent's context.
 */
package app.ui

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(View(parent.context))
