package app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.di3.Translator
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.reactive.RelaySubject
import app.tv.di.ChannelGuideViewModel
import app.tv.di.ScrollTimestamp
import app.ui.sizing.ItemSizeCalculator
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/**
 * The programs row of one channel in the slot machine guide: the hour the guide is scrolled to and
 * the program of the channel, following the shared scroll timestamp while bound.
 */
class SlotMachineGuideProgramsItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    @Inject
    lateinit var translator: Translator

    private val hourLabel = TextView(context)
    private val programLabel = TextView(context)
    private var scrollDisposable: Disposable? = null

    init {
        ExApplication.appComponent().injectSlotMachineGuideProgramsItemView(this)
        orientation = VERTICAL
        addView(hourLabel)
        addView(programLabel)
    }

    fun bind(
        channel: BouquetChannelModel,
        selectedDate: Long,
        scrollTimestampSubject: RelaySubject<ScrollTimestamp>,
        timestamp: Long,
        viewModel: ChannelGuideViewModel?,
        sizeCalculator: ItemSizeCalculator
    ) {
        release()
        minimumWidth = sizeCalculator.getItemWidth()
        showTimestamp(ScrollTimestamp.ChannelTimestamp(timestamp))
        programLabel.text = channel.currentlyPlayingProgram?.title
            ?: translator.translate("sg.ui.tvguide.no.program")
        // Channels that can't be played are shown dimmed.
        alpha = if (channel.isAvailable) 1f else 0.5f
        scrollDisposable = scrollTimestampSubject.subscribe { showTimestamp(it) }
    }

    private fun showTimestamp(model: ScrollTimestamp) {
        hourLabel.text = model.hourLabel
    }

    /** Stops following the scroll timestamp; called before the row is reused. */
    fun release() {
        scrollDisposable?.dispose()
        scrollDisposable = null
    }
}
