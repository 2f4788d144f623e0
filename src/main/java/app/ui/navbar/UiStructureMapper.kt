/*
 * Converts a nullable UI structure response into a UiStructure made of up to five bottom bar
 * items, each carrying the items placed on top of it, plus an optional start item. Each entry's
 * location strings are parsed into UiLocation pairs of target component id and ComponentLocation,
 * and those pairs decide where the entry appears. createNavigation turns each entry's component
 * type into the screen it opens, and entries whose type yields no navigation are dropped. Top
 * items nest recursively, because each TopComponent collects the entries placed on top of it in
 * the same way.
 */
package app.ui.navbar

import app.di3.Translator
import app.di3.translate
import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.JsonParsingException
import app.norvator.tv.norvator.model.tvapi.UiLocation
import app.norvator.tv.norvator.model.tvapi.UiStructure
import app.norvator.tv.norvator.model.tvapi.components.AssetsComponent
import app.norvator.tv.norvator.model.tvapi.components.BottomComponent
import app.norvator.tv.norvator.model.tvapi.components.CastComponent
import app.norvator.tv.norvator.model.tvapi.components.CollectionComponent
import app.norvator.tv.norvator.model.tvapi.components.DiscoveryComponent
import app.norvator.tv.norvator.model.tvapi.components.DownloadComponent
import app.norvator.tv.norvator.model.tvapi.components.GuideComponent
import app.norvator.tv.norvator.model.tvapi.components.InboxComponent
import app.norvator.tv.norvator.model.tvapi.components.LibraryComponent
import app.norvator.tv.norvator.model.tvapi.components.LiveTvComponent
import app.norvator.tv.norvator.model.tvapi.components.NpvrComponent
import app.norvator.tv.norvator.model.tvapi.components.SearchComponent
import app.norvator.tv.norvator.model.tvapi.components.SettingsComponent
import app.norvator.tv.norvator.model.tvapi.components.ShortsComponent
import app.norvator.tv.norvator.model.tvapi.components.StartComponent
import app.norvator.tv.norvator.model.tvapi.components.TopComponent
import app.norvator.tv.norvator.model.tvapi.components.UiNavigation
import app.norvator.tv.norvator.model.tvapi.response.UiNavigationResponse
import app.norvator.tv.norvator.model.tvapi.response.UiStructureResponse
import features.AppConfigProvider
import app.norvator.tv.norvator.model.tvapi.mapper.Mapper

/**
 * The translator supplies display labels, and flavorConstants decides whether download entries are
 * kept.
 */
class UiStructureMapper(
    private val translator: Translator,
    private val flavorConstants: AppConfigProvider
) : Mapper<UiStructureResponse?, UiStructure> {

    override fun map(obj: UiStructureResponse?): UiStructure =
        obj?.run {
            // Download entries are removed before any parsing, so they can neither appear as
            // bottom items nor be found as parents or children of other items.
            val components = if (flavorConstants.isDownloadToGo()) listOfUiNavigation else listOfUiNavigation.filter { it.component != ComponentType.DOWNLOAD }
            // take(5) runs after failed and non-bottom entries are dropped, so the result holds
            // the first five entries that succeed, in response order. Labels are translated only
            // for those five, with a lambda returning the title.
            val bottomComponents = components.mapNotNull {
                try {
                    createBottomComponent(it, components)
                } catch (error: Throwable) {
                    // A NullPointerException or JsonParsingException raised while building one
                    // entry drops only that entry; any other error aborts the whole mapping.
                    if (error is NullPointerException || error is JsonParsingException) null else throw error
                }
            }.take(5).onEach { bottom ->
                bottom.translatedLabel = translator.translate(bottom.label) { bottom.title }
            }
            // The start item is looked up in the same filtered list and does not count toward the
            // five bottom items.
            val startComponent = createStartComponent(components)
            UiStructure(
                top = bottomComponents,
                start = startComponent
            )
        } ?: UiStructure(emptyList())

    private fun createStartComponent(allComponentsResponse: List<UiNavigationResponse>): StartComponent? {
        // contains checks for a list element exactly equal to "shorts", so only an unprefixed
        // entry matches; "id:shorts" parses to START elsewhere but is not picked here. No match,
        // or a type without navigation, gives a null start.
        return allComponentsResponse.firstOrNull { it.location?.contains("shorts") ?: false }?.let {
            val navigation = createNavigation(it) ?: return null
            StartComponent(
                id = it.id,
                title = it.title,
                label = it.label,
                icon = it.icon,
                navigation = navigation,
                topNavigation = emptyList(),
                location = ComponentLocation.START,
                translatedLabel = translator.translate(it.label) { it.title }
            )
        }
    }

    private fun createBottomComponent(
        componentResponse: UiNavigationResponse,
        allComponentsResponse: List<UiNavigationResponse>
    ): BottomComponent? {
        // Top items are collected before the bottom check, so this work is done even for entries
        // that are then rejected.
        val topNavigation = collectTopComponents(allComponentsResponse, componentResponse)
        val locations = parseLocations(componentResponse.location, allComponentsResponse)
        // Only the location value counts here: any BOTTOM entry qualifies, whatever component id
        // it names, so both ["bottom"] and ["x:bottom"] pass.
        if (locations.none { location -> location.location == ComponentLocation.BOTTOM }) return null
        val navigation = createNavigation(componentResponse) ?: return null
        return BottomComponent(
            id = componentResponse.id,
            title = componentResponse.title,
            label = componentResponse.label,
            icon = componentResponse.icon,
            navigation = navigation,
            topNavigation = topNavigation
        )
    }

    /**
     * Builds an item shown at componentLocation relative to its parent. It gathers its own
     * children the same way, so nesting depth follows the references in the response.
     */
    private fun createTopComponent(
        componentResponse: UiNavigationResponse,
        componentLocation: ComponentLocation,
        allComponentsResponse: List<UiNavigationResponse>
    ): TopComponent? {
        val navigation = createNavigation(componentResponse) ?: return null
        return TopComponent(
            id = componentResponse.id,
            title = componentResponse.title,
            label = componentResponse.label,
            icon = componentResponse.icon,
            navigation = navigation,
            location = componentLocation,
            topNavigation = collectTopComponents(allComponentsResponse, componentResponse)
        )
    }

    // Entries are either "componentId:location" or a single value used both to look up a component id and as the location
    private fun parseLocations(locations: List<String>?, allComponentsResponse: List<UiNavigationResponse>): List<UiLocation> =
        locations?.map { location ->
            location.split(":").let {
                // "home:top" gives UiLocation("home", TOP). "bottom" gives location BOTTOM, with
                // an id only if some entry has id "bottom", else null. Parts after the second are
                // ignored, so "a:b:c" gives ("a", MIDDLE).
                if (it.size <= 1) UiLocation(allComponentsResponse.firstOrNull { nav -> nav.id == it[0] }?.id, parseLocation(it[0])) else UiLocation(it[0], parseLocation(it[1]))
            }
        } ?: listOf()

    private fun collectTopComponents(
        allComponentsResponse: List<UiNavigationResponse>,
        componentResponse: UiNavigationResponse
    ): List<TopComponent> {
        // An entry becomes a child of componentResponse when one of its parsed locations names the
        // parent's id and is on top. The first such location sets the child's position, and
        // children keep the response order.
        return allComponentsResponse.mapNotNull {
            parseLocations(it.location, allComponentsResponse)
                .firstOrNull { location ->
                    location.componentId == componentResponse.id && location.location.isOnTop()
                }?.location?.let { location ->
                    createTopComponent(it, location, allComponentsResponse)
                }
        }
    }

    /**
     * A null result means the entry has no screen, and every caller then drops it.
     */
    private fun createNavigation(uiNavigationResponse: UiNavigationResponse): UiNavigation? =
        when (uiNavigationResponse.component) {
            ComponentType.LIVETV -> LiveTvComponent()
            ComponentType.GUIDE -> GuideComponent()
            ComponentType.DISCOVERY -> DiscoveryComponent(uiNavigationResponse.source, uiNavigationResponse.paramsResponse?.name ?: "")
            ComponentType.LIBRARY -> LibraryComponent(uiNavigationResponse.source, uiNavigationResponse.paramsResponse?.name ?: "", uiNavigationResponse.paramsResponse?.root ?: "", uiNavigationResponse.label)
            ComponentType.SEARCH -> SearchComponent(uiNavigationResponse.source, discoveryPageName = uiNavigationResponse.paramsResponse?.discoveryPageName)
            // SETTINGS and MORE both open the same SettingsComponent.
            ComponentType.SETTINGS, ComponentType.MORE -> SettingsComponent()
            ComponentType.NPVR -> NpvrComponent(
                name = uiNavigationResponse.paramsResponse?.name ?: "",
                label = uiNavigationResponse.label ?: "",
                source = uiNavigationResponse.source ?: "",
                root = uiNavigationResponse.paramsResponse?.root
            )
            ComponentType.COLLECTIONS -> CollectionComponent(
                id = uiNavigationResponse.id,
                source = uiNavigationResponse.source,
                name = uiNavigationResponse.paramsResponse?.name,
                group = uiNavigationResponse.paramsResponse?.group,
                sort = uiNavigationResponse.paramsResponse?.sort,
                label = uiNavigationResponse.label,
                initialGroup = uiNavigationResponse.paramsResponse?.initialGroup
            )
            ComponentType.INBOX -> InboxComponent()
            ComponentType.SHORTS -> ShortsComponent(query = uiNavigationResponse.paramsResponse?.query)
            ComponentType.ASSETS -> AssetsComponent(
                source = uiNavigationResponse.source,
                name = uiNavigationResponse.paramsResponse?.name,
                group = uiNavigationResponse.paramsResponse?.group,
                sort = uiNavigationResponse.paramsResponse?.sort,
                query = uiNavigationResponse.paramsResponse?.query,
                label = uiNavigationResponse.label
            )
            ComponentType.CAST -> CastComponent()
            ComponentType.DOWNLOAD -> DownloadComponent()
            else -> null
        }

    /**
     * Matching is exact and case-sensitive, and any unrecognised value falls back to MIDDLE rather
     * than failing. "shorts" maps to START, the same raw string that createStartComponent looks
     * for.
     */
    private fun parseLocation(componentLocation: String): ComponentLocation =
        when (componentLocation) {
            "bottom" -> ComponentLocation.BOTTOM
            "top-right" -> ComponentLocation.TOP_RIGHT
            "shorts" -> ComponentLocation.START
            "top" -> ComponentLocation.TOP
            else -> ComponentLocation.MIDDLE
        }
}
