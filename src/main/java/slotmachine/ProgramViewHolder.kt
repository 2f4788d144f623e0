/*
 * Binds a guide item to a full-size program row: it forces the row height, fills the title, label,
 * subtitle and start time, loads a thumbnail, sets the icons and drives a progress view. When the
 * progress view reports that the program has finished, the holder calls the constructor's
 * onProgramFinishListener and clears the progress view. The thumbnail falls back from the channel
 * live thumbnail to the program live thumbnail, the landscape image and then any image. Only the
 * live sources get a time-based Glide signature, so they are fetched again periodically. Subtitle
 * and start time are set inside coroutines on the view-bound scope.
 */
package slotmachine

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import app.di.ViewIds
import app.norvator.tv.norvator.ds.anyImage
import assets.descriptionText
import app.norvator.tv.norvator.ds.isFutureOrLive
import app.norvator.tv.norvator.ds.landscapeImage
import app.norvator.tv.norvator.ds.liveThumbnail
import assets.startTimeText
import app.ui.extensions.loadImage
import app.helpers.bindScopeToView
import app.norvator.tv.norvator.common.ui.tv.ProgramView
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import app.norvator.tv.norvator.tvapi.library.collection.bindLabel
import app.ui.extensions.applyScaleType
import com.google.android.material.imageview.ShapeableImageView
import transformations.ArgbColor
import tv.norvator.norvator_components.FontImageView
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import util.openAsset
import theme.ColorRes
import res.DimenRes
import com.bumptech.glide.signature.ObjectKey

/**
 * itemHeight becomes the height of every bound row; onProgramFinishListener takes no arguments and
 * runs each time the progress view reports completion.
 */
class ProgramViewHolder(private val view: View, private val itemHeight: Int, private val onProgramFinishListener: (()->Unit)) : RecyclerView.ViewHolder(view), GuideItemBinder {

    private val program_title_text: TextView? = view.findViewById(ViewIds.program_title_text)
    private val asset_label: TextView? = view.findViewById(ViewIds.asset_label)
    private val program_progress: ProgramView? = view.findViewById(ViewIds.program_progress)
    private val time_text: TextView? = view.findViewById(ViewIds.time_text)
    private val season_episode_text: TextView? = view.findViewById(ViewIds.season_episode_text)
    private val program_image: ShapeableImageView? = view.findViewById(ViewIds.program_image)
    private val reminder_image: FontImageView? = view.findViewById(ViewIds.reminder_image)
    private val recording_image: FontImageView? = view.findViewById(ViewIds.recording_image)
    private val play_image: ConstraintLayout? = view.findViewById(ViewIds.play_image)

    private fun loadThumbnail(program: ShortEpg?, channel: ShortChannel) {
        // Changes every 15 seconds, so a cached live thumbnail gets reloaded
        val nonce = (System.currentTimeMillis() / TimeUnit.SECONDS.toMillis(15)).toString()

        // Example: at 44,999 ms the nonce is 44999/15000 = "2", and at 45,000 ms it becomes "3",
        // so the key changes and Glide loads the image as a new entry. The prefix keeps channel
        // and program live thumbnails from sharing a key within the same window.
        var nonceString: String? = "channel_liveThumbnail_$nonce"
        var image = channel.liveThumbnail()

        if (image == null) {
            nonceString = "program_liveThumbnail_$nonce"
            image = program?.liveThumbnail()
        }

        // Once the live sources are exhausted the signature is dropped, so these still images use
        // Glide's default caching and are not fetched again every window.
        if (image == null) {
            nonceString = null
            image = program?.landscapeImage()
        }

        if (image == null) {
            nonceString = null
            image = program?.anyImage()
        }

        // image can still be null if the program is null or has no image; the call has no ?., so
        // urlForViewOrNull must accept a null receiver.
        val thumbnailUrl = image.urlForViewOrNull(view)

        program_image?.loadImage(
            thumbnailUrl
        ) {
            if (nonceString != null) {
                signature(ObjectKey(nonceString))
            }
            applyScaleType(ImageView.ScaleType.CENTER_CROP)
            transform(ArgbColor(0x33000000))
        }

    }

    /**
     * Same icon rules as the compact row, except that the play indicator follows canUserPlayIt and
     * is only shown or hidden, with no glyph or colour set.
     */
    private fun updateIcons(item: SlotMachineGuideProgramItem) {
        val program = item.program
        val hasReminders: Boolean = item.hasReminders
        val isRecording = item.isSingleRecording || item.isSeriesRecording
        val isPlayable: Boolean = item.canUserPlayIt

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
            it.setIcon(if (item.isSeriesRecording) "e915" else "e914", color = color)
        }

        play_image?.let {
            it.visibility = if (isPlayable) View.VISIBLE else View.GONE
        }
    }

    private fun updateSubtitle(program: ShortEpg) {
        itemView.bindScopeToView().launch {
            val subtitle = program.descriptionText
            // A blank subtitle hides the view so it takes no space instead of leaving an empty
            // line.
            if (subtitle.isNotBlank()) {
                season_episode_text?.let {
                    it.visibility = View.VISIBLE
                    it.text = subtitle
                }
            } else {
                season_episode_text?.visibility = View.GONE
            }
        }
    }

    /**
     * Calls the outer listener first, then resets the progress view to no program.
     */
    private fun onProgramFinished(@Suppress("UNUSED_PARAMETER") title: String) {
        onProgramFinishListener()
        program_progress!!.setProgram(null)
    }

    /**
     * Always passes false as openAsset's second argument, unlike the compact row, which passes
     * isLiveStream.
     */
    private fun openProgramDetails(program: ShortEpg, view: View) {
        itemView.context.openAsset(program, false)
    }

    override fun bind(item: SlotMachineGuideProgramItem) {
        val program = item.program
        val channel = item.channel

        itemView.also {
            // The cast requires the row to sit in a RecyclerView with RecyclerView.LayoutParams;
            // the height is set on each bind so recycled rows keep itemHeight.
            it.layoutParams = (it.layoutParams as RecyclerView.LayoutParams).apply {
                height = itemHeight
            }
        }

        program_title_text?.text = program.title
        asset_label?.bindLabel(program.tvGuideAssetLabel)

        updateSubtitle(item.program)

        // The program and the finish callback are both set again on each bind, so a recycled
        // progress view follows the new program.
        program_progress?.setProgram(program)
        program_progress?.setProgramFinishListener(::onProgramFinished)

        loadThumbnail(program, channel)
        updateIcons(item)

        // `view` is the same view passed to the ViewHolder constructor, so this uses the same
        // scope as updateSubtitle.
        view.bindScopeToView().launch {
            time_text?.text = program.startTimeText
        }

        view.setOnClickListener { openProgramDetails(program, it) }
    }
}
