package app.norvator.tv.norvator.ds.models.favourite

import com.google.gson.annotations.SerializedName

/** Assets to add to ([insert]) and remove from ([delete]) the favourites. */
data class FavouriteUpdate(
    @SerializedName("insert") val insert: List<String>? = null,
    @SerializedName("delete") val delete: List<String>? = null,
)
