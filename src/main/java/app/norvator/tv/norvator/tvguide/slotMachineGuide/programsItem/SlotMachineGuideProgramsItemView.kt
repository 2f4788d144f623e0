package app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.CacheController
import app.core.RecordingsController
import app.di3.Translator
import app.helpers.bindScopeToView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.TimeRange
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.isLiveStream
import app.norvator.tv.norvator.model.tvapi.mapper.AssetsMapper
import app.reactive.RelaySubject
import app.stopmarker.TvApiService
import app.tv.di.ChannelGuideViewModel
import app.tv.di.ScrollTimestamp
import common.getPvrRecording
import common.getSeriesRecording
import app.ui.sizing.ItemSizeCalculator
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import slotmachine.CompactProgramViewHolder
import slotmachine.GuideItemBinder
import slotmachine.GuideItemType
import slotmachine.ProgramViewHolder
import slotmachine.SlotMachineGuideProgramItem

/**
 * The programs column of one channel in the slot machine guide: the hour the guide is scrolled to
 * and the channel's programmes of the selected day by time, the one on air as a full row
 * ([ProgramViewHolder]) and the others compact ([CompactProgramViewHolder]); a programme opens as
 * its holder has it, with its reminder and recording marks. The list starts at the programme airing at the guide's time, and goes back
 * there when the now-on-TV button sends the time.
 */
class SlotMachineGuideProgramsItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    @Inject
    lateinit var translator: Translator

    @Inject
    lateinit var tvApiService: TvApiService

    @Inject
    lateinit var remindersController: CacheController

    @Inject
    lateinit var recordingsController: RecordingsController

    private val hourLabel = TextView(context)
    private val programLabel = TextView(context)
    private val programList = RecyclerView(context)
    private var scrollDisposable: Disposable? = null
    private var loading: Job? = null
    private var programmes: List<ShortEpg> = emptyList()

    init {
        ExApplication.appComponent().injectSlotMachineGuideProgramsItemView(this)
        orientation = VERTICAL
        addView(hourLabel)
        addView(programLabel)
        programList.layoutManager = LinearLayoutManager(context)
        addView(programList, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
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
        programList.adapter = null
        loading = bindScopeToView().launch {
            programmes = tvApiService.epgSchedule(channel.channelAsset.id, TimeRange(selectedDate, selectedDate + DAY)).getData()
                ?.channels?.firstOrNull()?.epg?.assets.orEmpty()
                .map { AssetsMapper.mapShortAsset(it) }.filterIsInstance<ShortEpg>()
            programLabel.isVisible = programmes.isEmpty()
            val reminderIds = remindersController.getReminders().getData().orEmpty().map { it.id }
            val recordings = recordingsController.recordings()
            programList.adapter = ProgramsAdapter(programmes.map { program ->
                val live = program.isLiveStream()
                SlotMachineGuideProgramItem(
                    program = program,
                    type = if (live) GuideItemType.ItemType.PROGRAM else GuideItemType.ItemType.COMPACT_PROGRAM,
                    channel = channel.channelAsset,
                    canUserPlayIt = channel.isAvailable && live,
                    replayAvailable = channel.isAvailable && program.isReplayAvailable,
                ).apply {
                    hasReminders = program.id in reminderIds
                    isSingleRecording = recordings?.let { program.getPvrRecording(it) } != null
                    isSeriesRecording = recordings?.let { program.getSeriesRecording(it) } != null
                }
            }, sizeCalculator.getImageHeight())
            scrollTo(timestamp)
        }
    }

    private fun showTimestamp(model: ScrollTimestamp) {
        hourLabel.text = model.hourLabel
        if (model is ScrollTimestamp.NowTimestamp) scrollTo(model.timestamp)
    }

    private fun scrollTo(time: Long) {
        val index = programmes.indexOfFirst { time < it.endTime }
        if (index >= 0) (programList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
    }

    /** Stops following the scroll timestamp and loading; called before the row is reused. */
    fun release() {
        scrollDisposable?.dispose()
        scrollDisposable = null
        loading?.cancel()
        loading = null
    }

    private class ProgramsAdapter(
        private val items: List<SlotMachineGuideProgramItem>,
        private val itemHeight: Int,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size

        override fun getItemViewType(position: Int) = items[position].type.ordinal

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.guide_program_item, parent, false)
            return if (viewType == GuideItemType.ItemType.PROGRAM.ordinal) {
                ProgramViewHolder(view, itemHeight.takeIf { it > 0 } ?: ViewGroup.LayoutParams.WRAP_CONTENT) { notifyDataSetChanged() }
            } else {
                CompactProgramViewHolder(view)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as GuideItemBinder).bind(items[position])
        }
    }

    private companion object {
        const val DAY = 86_400_000L
    }
}
