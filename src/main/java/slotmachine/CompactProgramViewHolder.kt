/*
 * Binds a SlotMachineGuideProgramItem to a compact guide row: it sets the title, asset label,
 * start time and description, three status icons, and a click handler that opens the program.
 * Views are looked up once at construction and may be missing from the layout, so each one is
 * written through a null-safe call. Time and description are assigned inside a coroutine launched
 * on the scope from bindScopeToView on the item view. Tapping the row calls openAsset with
 * playAsset set to the program's isLiveStream flag.
 */
package slotmachine

import android.view.View
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import app.di.ViewIds
import assets.descriptionText
import app.norvator.tv.norvator.ds.isFutureOrLive
import assets.startTimeText
import app.helpers.bindScopeToView
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.isLiveStream
import app.norvator.tv.norvator.tvapi.library.collection.bindLabel
import tv.norvator.norvator_components.FontImageView
import kotlinx.coroutines.launch
import util.openAsset
import theme.ColorRes
import res.DimenRes

class CompactProgramViewHolder(private val view: View) : RecyclerView.ViewHolder(view), GuideItemBinder {

    /**
     * findViewById returns null when the inflated layout lacks the id, so every later write uses
     * ?. and a missing view is simply skipped.
     */
    private val program_title_text: TextView? = view.findViewById(ViewIds.program_title_text)
    private val asset_label: TextView? = view.findViewById(ViewIds.asset_label)
    private val time_text: TextView? = view.findViewById(ViewIds.time_text)
    private val genre_text: TextView? = view.findViewById(ViewIds.genre_text)
    private val reminder_image: FontImageView? = view.findViewById(ViewIds.reminder_image)
    private val recording_image: FontImageView? = view.findViewById(ViewIds.recording_image)
    private val replay_image: FontImageView? = view.findViewById(ViewIds.replay_image)

    /**
     * `it` is the clicked view and is used only for its context.
     */
    private fun openReplay(program: ShortEpg, it: View) {
        it.context.openAsset(program, playAsset = program.isLiveStream)
    }

    private fun updateIcons(item: SlotMachineGuideProgramItem) {
        val program = item.program
        val hasReminders: Boolean = item.hasReminders
        // Either recording flag counts, but the icon is shown only if the program is also future
        // or live.
        val isRecording = item.isSingleRecording || item.isSeriesRecording
        // This compact row uses replayAvailable, while ProgramViewHolder uses canUserPlayIt for
        // its play indicator.
        val isPlayable : Boolean = item.replayAvailable

        reminder_image?.let {
            it.visibility = if (hasReminders) View.VISIBLE else View.GONE
            it.setIconSize(it.context.resources.getDimension(DimenRes.icon_size).toInt())
            val color = ResourcesCompat.getColor(it.context.resources, ColorRes.icon_color, null)
            it.setIcon("e972", color = color)
        }

        recording_image?.let {
            it.visibility = if (isRecording && program.isFutureOrLive()) View.VISIBLE else View.GONE
            it.setIconSize(it.context.resources.getDimension(DimenRes.icon_size).toInt())
            val color = ResourcesCompat.getColor(it.context.resources, ColorRes.icon_color, null)
            // When both recording flags are true, the series glyph wins.
            it.setIcon(if (item.isSeriesRecording) "e915" else "e914", color = color)
        }

        replay_image?.let {
            it.visibility = if (isPlayable) View.VISIBLE else View.GONE
            it.setIconSize(it.context.resources.getDimension(DimenRes.icon_size).toInt())
            val color = ResourcesCompat.getColor(it.context.resources, ColorRes.icon_color, null)
            it.setIcon("e913", color = color)
        }

    }

    /**
     * A recycled holder is bound many times, so every text, visibility and listener is reassigned
     * here rather than only set when true.
     */
    override fun bind(item: SlotMachineGuideProgramItem) {
        val program = item.program

        program_title_text?.text = program.title
        asset_label?.bindLabel(program.tvGuideAssetLabel)

        this.itemView.bindScopeToView().launch {
            time_text?.text = program.startTimeText
            genre_text?.text = program.descriptionText
        }

        // Rebinding replaces the listener, so a recycled row opens the current program, not the
        // previous one.
        view.setOnClickListener { v -> openReplay(program, v) }
        updateIcons(item)
    }
}
