package jobs.browse

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.paging.PagingSource
import app.collection.CollectionsViewModel
import app.di.android.AssetPagingSource
import android.view.View
import android.view.ViewGroup
import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import app.di.factory.LiveTvPresenter
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.response.NavAssetParams
import app.norvator.tv.norvator.model.tvapi.components.NavComponent
import app.norvator.tv.norvator.tvapi.tv.TVApiSingleComponentActivity
import navigation.NavRouter
import navigation.NavHandler
import android.os.Bundle
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import library.LiveTvViewModel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import app.locale.di.ChannelFilter
import app.norvator.tv.norvator.model.tvapi.components.CollectionComponent
import app.tv.di.ChannelGuideViewModel
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsViewModel
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity
import app.norvator.tv.norvator.tvapi.details.DetailsAdapter
import app.norvator.tv.norvator.tvapi.details.view.DetailsActionView
import details.actions.ActionSheetFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import app.di.ViewIds
import app.di.factory.ListType
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.tabs.TabModel
import collection.CollectionView
import livetv.LiveTvAdapter
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import app.norvator.tv.norvator.R
import androidx.recyclerview.widget.RecyclerView
import discovery.DiscoveryViewModel
import android.content.DialogInterface
import app.norvator.tv.norvator.model.recording.RecordingUpdateRequest
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.components.AssetsComponent
import app.norvator.tv.norvator.model.tvapi.data
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowDialog
import singlecomponent.SingleComponentContract
import singlecomponent.SingleComponentRequest
import flows.EmittingFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubs.tvapi.TvApiServer

@RunWith(RobolectricTestRunner::class)
class BrowseJobsTest {

    private lateinit var server: TvApiServer

    @Before
    fun signIn() {
        server = SignedIn.start()
        // The process is in the front, as when a screen shows: the screens' reload events fire.
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.RESUMED
    }

    @After
    fun stop() = server.stop()

    private inline fun <reified T : ViewModel> viewModel(): T = ExApplication.getViewModelFactory().create(T::class.java)

    /** Idles the main looper until [done] holds (network calls run on background threads). */
    private fun <T> await(read: () -> T?, done: (T?) -> Boolean = { it != null }): T? {
        repeat(200) {
            ShadowLooper.idleMainLooper()
            read().let { if (done(it)) return it }
            Thread.sleep(50)
        }
        return read()
    }

    /** The home page's rows, as the server composes the page (rows with items only). */
    @Test
    fun discoveryPageShowsTheServerRows() {
        val vm = viewModel<DiscoveryViewModel>()
        vm.loadDiscovery("m7homepage5", "Home")
        val state = await({ vm.viewState.value }) { it != null && it !is ViewState.Loading }
        val rows = (state as ViewState.Populated).data
        assertTrue(rows.isNotEmpty())
        assertTrue(rows.all { it.query.isNotEmpty() })
        // A row's "All" opens its whole list
        assertTrue(rows.first { it.query == "new" }.discoveryRowMore?.same == true)
        // Its head: the title row's images and the row shown in it
        assertTrue(vm.discoveryTitleRow!!.images!!.isNotEmpty() && vm.discoveryTitleRow!!.firstRow != null)

        // A page the server does not know comes back as the server's error, not as rows.
        val missing = viewModel<DiscoveryViewModel>()
        missing.loadDiscovery("nosuchpage", null)
        val error = await({ missing.viewState.value }) { it != null && it !is ViewState.Loading }
        assertTrue(error.toString(), error is ViewState.NorvatorError)
    }

    /** Free-text search pages through the matching assets; the empty-row callback only fires on no match. */
    @Test
    fun searchFindsAssetsByTitle() = runBlocking {
        val api = ExApplication.instance.component.assetApi()
        var empty = 0
        val found = AssetPagingSource(api, "Long Road", EmittingFlow(), { empty++ }, 5)
            .load(PagingSource.LoadParams.Refresh(null, 5, false)) as PagingSource.LoadResult.Page
        assertTrue(found.data.any { it.title == "The Long Road" })
        assertEquals(0, empty)
        AssetPagingSource(api, "zzzz-nothing", EmittingFlow(), { empty++ }, 5)
            .load(PagingSource.LoadParams.Refresh(null, 5, false))
        assertEquals(1, empty)
    }

    /** The details screen's view model loads the full asset (a series with its episodes' data). */
    @Test
    fun detailsLoadTheFullAsset() {
        val vm = viewModel<TvApiDetailsViewModel>()
        var asset: ShortAsset? = null
        vm.fetchAsset("series1") { asset = it }
        assertEquals("Northern Station", await({ asset })?.title)
    }

    /** A series page lists its season selector and the first season's episodes (the rows strip binds without notifying the list). */
    @Test
    fun seriesPageShowsSeasonsAndEpisodes() {
        val intent = Intent(RuntimeEnvironment.getApplication(), TvApiDetailsActivity::class.java).putExtra("key_short_asset_id", "series1")
        val list = Robolectric.buildActivity(TvApiDetailsActivity::class.java, intent).setup().get()
            .findViewById<RecyclerView>(R.id.details_recycler_view)
        // The title, the rows strip, the seasons and season 1's two episodes
        assertEquals(5, await({ list.adapter?.itemCount }, { it == 5 }))
    }

    /** A film's page shows its poster and its related row; a title opened from the row shows its own row. */
    @Test
    fun filmPageShowsPosterAndRelatedRow() {
        val page = Robolectric.buildActivity(TvApiDetailsActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            TvApiDetailsActivity::class.java).putExtra("key_short_asset_id", "vod1")).setup().get()
        val adapter = page.findViewById<RecyclerView>(R.id.details_recycler_view).adapter as DetailsAdapter
        // The title, the rows strip and the related row's three titles
        assertEquals(5, await({ adapter.itemCount }, { it == 5 }))
        assertTrue(adapter.posterUrl.endsWith("/images/vod1/landscape.png"))
        page.showAsset(CurrentAssetInfo(adapter.relatedRows.first().nextAssetsModel.assets.first { it.id == "vod2" }))
        assertEquals("related@vod2", await({ adapter.selectedRow?.key }) { it == "related@vod2" })
    }

    /** The actions sheet outlives a rotation: the page made again shows it again. */
    @Test
    fun actionSheetComesBackAfterRotation() {
        var asset: ShortAsset? = null
        viewModel<TvApiDetailsViewModel>().fetchAsset("vod1") { asset = it }
        val page = Robolectric.buildActivity(TvApiDetailsActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            TvApiDetailsActivity::class.java).putExtra("key_short_asset_id", "vod1")).setup()
        page.get().onActionsClicked(arrayListOf(DetailsActionView.ActionType("Download", "e900")), await({ asset })!!)
        ShadowLooper.idleMainLooper()
        page.recreate()
        assertTrue(page.get().supportFragmentManager.fragments.any { it is ActionSheetFragment })
    }

    private fun openDetails(id: String): View = Robolectric.buildActivity(TvApiDetailsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), TvApiDetailsActivity::class.java).putExtra("key_short_asset_id", id)).setup().get().window.decorView

    /** The shown view with the text of [key], once the page has laid it out (layout waits for the next frame). */
    private fun awaitShown(page: View, key: String): View? =
        await({ ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS); shown(page, key) })

    private fun shown(view: View, key: String): View? = when {
        view is android.widget.TextView && view.text.toString() == ExApplication.instance.translator.translate(key) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { shown(view.getChildAt(it), key) }
        else -> null
    }

    /** My list on a series page lists the series, whose state the label shows, also on the next page of it. */
    @Test
    fun seriesAddedToMyListStaysListed() {
        val page = openDetails("series1")
        awaitShown(page, "sg.ui.action.bookmark")!!.performClick()
        assertTrue(awaitShown(page, "sg.ui.action.bookmark.remove") != null)
        assertTrue(awaitShown(openDetails("series1"), "sg.ui.action.bookmark.remove") != null)
    }

    /** A reminder set on a programme's page shows again when its page opens next. */
    @Test
    fun programmeReminderShowsWhenItsPageOpens() {
        val day = 86_400L
        val programme = "ch1-${(System.currentTimeMillis() / 1000 / day + 1) * day + 6 * 3600}"
        val page = openDetails(programme)
        awaitShown(page, "sg.ui.action.reminder")!!.performClick()
        assertTrue(awaitShown(page, "sg.ui.action.reminder.remove") != null)
        assertTrue(awaitShown(openDetails(programme), "sg.ui.action.reminder.remove") != null)
    }

    private val api get() = ExApplication.instance.component.assetApi()

    /** The dialog the page shows, once shown (dialogs show on the next turn of the main looper). */
    private fun shownDialog() = await({ (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.takeIf { it.isShowing } })!!

    /** My list's Edit: a tapped item is ticked, which turns Delete on, and Delete removes it after asking. */
    @Test
    fun myListEditDeletesTheTickedItem() {
        runBlocking { api.addBookmarks(listOf("vod1", "vod2")) }
        val request = SingleComponentRequest(NavComponent("bookmarks", "My list", null, null, AssetsComponent(query = "bookmarks")), DeletableType.BOOKMARK)
        val page = Robolectric.buildActivity(TVApiSingleComponentActivity::class.java,
            SingleComponentContract().createIntent(RuntimeEnvironment.getApplication(), request)).setup().get().window.decorView
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        await({ list.findViewHolderForAdapterPosition(1) })
        awaitShown(page, "sg.ui.action.edit")!!.performClick()
        val delete = awaitShown(page, "sg.ui.action.delete")!!
        assertFalse(delete.isEnabled)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(delete.isEnabled)
        delete.performClick()
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(1, await({ runBlocking { api.bookmarks() }.data?.size }, { it == 1 }))
    }

    private fun tomorrowAt(hourUtc: Int) = "ch1-${(System.currentTimeMillis() / 1000 / 86_400L + 1) * 86_400L + hourUtc * 3600}"

    /** Record on a programme of a series asks for this episode or the whole series; the whole series is scheduled. */
    @Test
    fun seriesProgrammeRecordsTheWholeSeries() {
        // The session starts (choosing the account's recorder) as at the app's start
        runBlocking { api.npvrRecordings() }
        awaitShown(openDetails(tomorrowAt(9)), "sg.ui.action.record")!!.performClick()
        shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        val series = await({ runBlocking { api.npvrRecordings() }.data?.scheduledSeries?.takeIf { it.isNotEmpty() } })
        assertEquals(listOf("eseries1"), series?.map { it.seriesId })
    }

    /** Record on a recording's page asks, then removes the recording and closes the page. */
    @Test
    fun recordingPageRemovesItAfterAsking() {
        runBlocking { api.updateRecording(RecordingUpdateRequest(insert = listOf(tomorrowAt(18)))) }
        val activity = Robolectric.buildActivity(TvApiDetailsActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            TvApiDetailsActivity::class.java).putExtra("key_short_asset_id", "rec-${tomorrowAt(18)}")).setup().get()
        awaitShown(activity.window.decorView, "sg.ui.action.record")!!.performClick()
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(true, await({ activity.isFinishing }, { it == true }))
        assertEquals(0, runBlocking { api.npvrRecordings() }.data?.recordings?.size)
    }

    /** A collection grouped by genre, one row per genre of its (newest first) titles. */
    @Test
    fun collectionsGroupedByGenre() {
        val vm = viewModel<CollectionsViewModel>()
        vm.reload(CollectionComponent(null, null, "new", "genre", "year", null, null))
        val rows = await({ vm.collectionRows.value })!!.collections
        assertEquals(listOf("new:drama", "new:crime", "new:kids", "new:animation", "new:action", "new:comedy"), rows.map { it.key })
        assertEquals(listOf("vod2", "series1", "vod1"), rows[0].assets!!.map { it.id })
    }

    /** The Home tiles, one of each kind NavRouter opens, each reaching the screen of its kind. */
    @Test
    fun homeTilesOpenAScreenOfEachKind() = runBlocking {
        val page = AssetPagingSource(ExApplication.instance.component.assetApi(), "shortcuts", EmittingFlow(), {}, 20)
            .load(PagingSource.LoadParams.Refresh(null, 20, false)) as PagingSource.LoadResult.Page
        val opened = mutableListOf<String>()
        val handler = object : NavHandler {
            override fun goToDetailsFromNavAsset(assetId: String, autoPlay: Boolean) { opened += "details $assetId $autoPlay" }
            override fun requirePin(onSuccess: () -> Unit) = onSuccess()
            override fun showNavComponent(type: ComponentType, navigationComponent: NavigationComponent, topComponentId: String?) { opened += "$type" }
            override fun showSingleComponent(singleComponentType: SingleComponentType, arguments: Bundle?) {
                opened += "${(arguments!!.getParcelable<NavComponent>("current_navigation_component"))!!.mainComponent.type}"
            }
            override val topComponentId = ""
            override val pageId = ""
        }
        page.data.forEach { NavRouter.navigate(handler, it as ShortNav, 1) }
        assertEquals(listOf("GUIDE", "INBOX", "ASSETS", "COLLECTIONS", "details vod2 false", "DISCOVERY", "LIVETV", "details vod5 true",
            "LIBRARY", "MORE", "LIBRARY"), opened)
    }

    /** A live TV row shown again for another tab follows that tab alone: the tab it showed before no longer fills it. */
    @Test
    fun reboundTabRowFollowsOnlyItsTab() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val callback = object : LiveTvAdapter.AssetCallback {
            override fun onAssetClicked(asset: ShortAsset) {}
            override fun onChannelClicked(model: BouquetChannelModel) {}
            override fun onAssetLongClicked(asset: ShortAsset) {}
            override fun onChannelIdClicked(channelId: String) {}
        }
        val before = MutableLiveData<ViewState<List<BouquetChannelModel>>>()
        val row = CollectionView(activity)
        row.bindTab(0, TabModel("News", channels = before), AdapterImageType.LANDSCAPE, callback, activity, activity, ListType.LINEAR_LIVE_TV)
        row.bindTab(1, TabModel("Sport", channels = MutableLiveData(ViewState.Populated(emptyList()))), AdapterImageType.LANDSCAPE,
            callback, activity, activity, ListType.LINEAR_LIVE_TV)
        before.value = ViewState.Loading()
        assertEquals(0, row.findViewById<RecyclerView>(ViewIds.recyclerView).adapter!!.itemCount)
    }

    /** A library grouped by owner: a row per owner with titles in it, each opening that owner's titles. */
    @Test
    fun libraryGroupedByOwner() {
        val vm = viewModel<LiveTvViewModel>()
        vm.requestLibrary("mylibrary")
        val library = (await({ vm.libraryRows().value }) { it is ViewState.Populated } as ViewState.Populated).data.single().collection!!
        assertTrue(library.grouping!!.any { it.value == "owner" })
        vm.setGroupedByOwner(true)
        vm.setLibraryCollection(library)
        val owners = (await({ vm.ownerCollections().value }) { it is ViewState.Populated } as ViewState.Populated).data
        assertEquals(listOf("studio", "north", "canalplus"), owners.map { it.first.id })
        val studio = owners[0].second.collection!!
        vm.setSelectedCollection(studio)
        val rows = (await({ vm.collectionRows(studio.name)!!.value }) { it is ViewState.Populated } as ViewState.Populated).data.collections
        assertTrue(rows.isNotEmpty() && rows.all { it.query.endsWith("/studio") })
    }

    /** The live TV list shows the channel rows and knows each channel's number to zap to. */
    @Test
    fun liveTvListsTheChannels() {
        val presenter = viewModel<LiveTvPresenter>()
        val rows = await({ presenter.liveTvRows.value })!!.collections
        assertEquals(listOf("ch1", "ch2", "ch3"), rows.single().assets!!.map { it.id })
        assertEquals(2, await({ presenter.getChannelNumber("ch2") }))
    }

    /** The guide's channels, and the favourites filter keeping only the user's favourite channel. */
    @Test
    fun guideChannelsAndFavouritesFilter() {
        val vm = viewModel<ChannelGuideViewModel>()
        vm.initialize(CollectionComponent(null, null, "livetv", null, null, null, null))
        val all = await({ vm.channels.value }) { it is ViewState.Populated }
        assertEquals(listOf("ch1", "ch2", "ch3"), (all as ViewState.Populated).data.map { it.channelAsset.id })
        vm.setFilter(listOf(ChannelFilter.FavouritesFilter("fav")))
        assertEquals(listOf("ch1"), (vm.channels.value as ViewState.Populated).data.map { it.channelAsset.id })
    }

    private fun pagers(view: View): List<ViewPager2> = when (view) {
        is ViewPager2 -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { pagers(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun newByGenre() = CollectionComponent(null, null, "new", "genre", "year", null, null)

    private fun openSingleComponent(component: NavComponent): TVApiSingleComponentActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), TVApiSingleComponentActivity::class.java)
            .putExtra("key_component_extra", component as android.os.Parcelable)
        return Robolectric.buildActivity(TVApiSingleComponentActivity::class.java, intent).setup().get()
    }

    /** The number of tabs of the collection pager the screen shows, once its rows arrived. */
    private fun shownRows(activity: TVApiSingleComponentActivity) =
        await({ pagers(activity.window.decorView).mapNotNull { it.adapter?.itemCount }.firstOrNull { it > 0 } })

    /** One server component in its own screen: the collection, one tab per genre row of the server. */
    @Test
    fun singleComponentScreenShowsTheCollection() {
        val activity = openSingleComponent(NavComponent("new", "New", null, null, newByGenre()))
        assertEquals(6, shownRows(activity))
    }

    /** A server nav tile naming "collections" opens that collection as a sub-page. */
    @Test
    fun navTileOpensTheCollectionPage() {
        val activity = openSingleComponent(NavComponent("kids", "Kids", null, null, CollectionComponent(null, null, "kids", null, null, null, null)))
        assertEquals(1, shownRows(activity))
        val tile = ShortNav("nav1", "New", arrayListOf(), emptyList(), null, "collections", null, "New",
            NavAssetParams(name = "new", group = "genre", sort = "year"), null, null)
        NavRouter.navigate(activity, tile, 1)
        assertEquals(6, await({ pagers(activity.window.decorView).mapNotNull { it.adapter?.itemCount }.firstOrNull { it == 6 } }))
    }
}
