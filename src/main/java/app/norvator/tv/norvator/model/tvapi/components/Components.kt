package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.QueryParams
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav
import java.io.Serializable

/** What a screen shows: one kind per [ComponentType], with the parameters that kind needs. */
abstract class UiNavigation(val type: ComponentType) : Serializable {
    override fun equals(other: Any?): Boolean = other is UiNavigation && other.javaClass == javaClass && other.fields() == fields()
    override fun hashCode(): Int = fields().hashCode()
    override fun toString(): String = "${javaClass.simpleName}${fields()}"

    /** The parameters that tell two screens of the same kind apart. */
    protected open fun fields(): List<Any?> = emptyList()
}

class LiveTvComponent : UiNavigation(ComponentType.LIVETV)

class GuideComponent : UiNavigation(ComponentType.GUIDE)

class SettingsComponent : UiNavigation(ComponentType.SETTINGS)

class InboxComponent : UiNavigation(ComponentType.INBOX)

class CastComponent : UiNavigation(ComponentType.CAST)

class DownloadComponent : UiNavigation(ComponentType.DOWNLOAD)

/** A discovery page, by its [name]. */
class DiscoveryComponent(val source: String?, val discoveryName: String) : UiNavigation(ComponentType.DISCOVERY) {
    override fun fields() = listOf(source, discoveryName)
}

/** A library: [libraryName] lists its collections, [libraryRoot] is the one opened first. */
class LibraryComponent(
    val source: String?,
    val libraryName: String,
    val libraryRoot: String,
    val label: String?,
) : UiNavigation(ComponentType.LIBRARY) {
    override fun fields() = listOf(source, libraryName, libraryRoot, label)
}

/**
 * Search. A [query] searches at once; [category] and [assetId] narrow it; [discoveryPageName]
 * shows that discovery page until the user types.
 */
class SearchComponent(
    val source: String?,
    val query: String? = null,
    val category: String? = null,
    val assetId: String? = null,
    val discoveryPageName: String? = null,
) : UiNavigation(ComponentType.SEARCH) {
    override fun fields() = listOf(source, query, category, assetId, discoveryPageName)
}

/** The collections of a library, listed by [name] and grouped and sorted as given. */
open class PvrComponent(
    val name: String?,
    val group: String?,
    val sort: String?,
    val root: String?,
    val label: String?,
    type: ComponentType = ComponentType.PVR,
) : UiNavigation(type) {
    override fun fields() = listOf(name, group, sort, root, label)
}

/** The network recordings. */
class NpvrComponent(
    name: String,
    label: String,
    val source: String,
    root: String?,
) : PvrComponent(name, null, null, root, label, ComponentType.NPVR)

/** A page of collection rows; [initialGroup] is the group shown first. */
class CollectionComponent(
    val id: String?,
    val source: String?,
    val name: String?,
    val group: String?,
    val sort: String?,
    val label: String?,
    val initialGroup: String?,
) : UiNavigation(ComponentType.COLLECTIONS) {
    override fun fields() = listOf(id, source, name, group, sort, label, initialGroup)
}

/** The short videos, listed by [query]. */
class ShortsComponent(val query: String?) : UiNavigation(ComponentType.SHORTS) {
    override fun fields() = listOf(query)
}

/**
 * A list of assets: the result of [query], or the content of a navigation tile ([asset]).
 * [seeMoreOrientation] names the tile layout (an AdapterImageType name).
 */
class AssetsComponent(
    val source: String? = null,
    val name: String? = null,
    val group: String? = null,
    val sort: String? = null,
    val query: String? = null,
    val label: String? = null,
    val asset: ShortAsset? = null,
    val seeMoreOrientation: String? = null,
) : UiNavigation(ComponentType.ASSETS) {
    constructor(asset: ShortAsset) : this(label = asset.label, asset = asset)

    override fun fields() = listOf(source, name, group, sort, query, label, asset?.id, seeMoreOrientation)
}

/** A screen opened over everything else, by its SingleComponentType name. */
class FullscreenComponent(val id: String) : UiNavigation(ComponentType.ASSETS) {
    override fun fields() = listOf(id)
}

/**
 * An entry of the app's navigation: its id, title and translation key, the screen it opens
 * ([mainComponent]) and the entries shown as tabs above that screen ([topNavigation]).
 * Parcelled as Serializable, so it can go into a Bundle whole.
 */
abstract class NavigationComponent(
    val id: String,
    val title: String,
    val label: String?,
    val icon: String?,
    val mainComponent: UiNavigation,
    val topNavigation: List<TopComponent> = emptyList(),
    val location: ComponentLocation? = null,
) : Parcelable, Serializable {

    /** The label in the user's language; set once translations are known. */
    var translatedLabel: String? = null

    /** True for an entry that sits under another one (a tab), which keeps its parent on the stack. */
    open val hasParentComponent: Boolean
        get() = false

    /** The key an inbox badge is kept under: the id and where the entry sits. */
    val idAndLocation: String
        get() = "$id:${location ?: ComponentLocation.BOTTOM}"

    fun isComponentWithInbox(): Boolean =
        mainComponent.type == ComponentType.INBOX || topNavigation.any { it.mainComponent.type == ComponentType.INBOX }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(this)
    }

    override fun equals(other: Any?): Boolean =
        other is NavigationComponent && other.javaClass == javaClass && other.id == id && other.title == title &&
            other.label == label && other.mainComponent == mainComponent && other.topNavigation == topNavigation &&
            other.location == location

    override fun hashCode(): Int = listOf(id, title, label, mainComponent, location).hashCode()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NavigationComponent> = object : Parcelable.Creator<NavigationComponent> {
            override fun createFromParcel(source: Parcel): NavigationComponent = source.readSerializable() as NavigationComponent
            override fun newArray(size: Int): Array<NavigationComponent?> = arrayOfNulls(size)
        }
    }
}

/** An entry of the bottom bar. */
class BottomComponent(
    id: String = "",
    title: String = "",
    label: String? = null,
    icon: String? = null,
    navigation: UiNavigation,
    topNavigation: List<TopComponent> = emptyList(),
) : NavigationComponent(id, title, label, icon, navigation, topNavigation, ComponentLocation.BOTTOM)

/** A tab above a screen. */
class TopComponent(
    id: String,
    title: String,
    label: String?,
    icon: String?,
    navigation: UiNavigation,
    location: ComponentLocation = ComponentLocation.TOP,
    topNavigation: List<TopComponent> = emptyList(),
) : NavigationComponent(id, title, label, icon, navigation, topNavigation, location) {
    override val hasParentComponent: Boolean
        get() = true
}

/** The screen shown first, before the bottom bar (the short videos). */
class StartComponent(
    id: String,
    title: String,
    label: String?,
    icon: String?,
    navigation: UiNavigation,
    topNavigation: List<TopComponent>,
    location: ComponentLocation,
    translatedLabel: String?,
) : NavigationComponent(id, title, label, icon, navigation, topNavigation, location) {
    init {
        this.translatedLabel = translatedLabel
    }
}

/** An entry opened from a navigation tile or a link; [selectedMenuTitle] marks the menu entry it came from. */
class NavComponent(
    id: String,
    title: String,
    label: String?,
    icon: String? = null,
    component: UiNavigation,
    val selectedMenuTitle: String? = null,
) : NavigationComponent(id, title, label, icon, component) {
    /** The entry a navigation tile opens: titled by the tile, translated by its label. */
    constructor(id: String, navAsset: ShortNav, component: UiNavigation) :
        this(id, navAsset.title, navAsset.label ?: navAsset.componentTitle, null, component, navAsset.internalTitle)
}

/** A filter of a list: its title, its translation key and the query it lists. */
open class FilterComponent(
    val title: String?,
    val label: String?,
    val query: String,
) : Serializable {
    override fun equals(other: Any?): Boolean =
        other is FilterComponent && other.javaClass == javaClass && other.title == title && other.label == label && other.query == query

    override fun hashCode(): Int = listOf(title, label, query).hashCode()
}

/** A filter of a library: a row of it, with the row's sort and tile layout. */
class LibraryFilterComponent(
    title: String?,
    subtitle: String?,
    query: String,
    val queryParams: QueryParams?,
    val imageType: AdapterImageType?,
) : FilterComponent(title, subtitle, query)
