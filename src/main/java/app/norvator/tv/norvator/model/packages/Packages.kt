package app.norvator.tv.norvator.model.packages

import app.norvator.tv.norvator.model.tvapi.ShortChannel
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A text in one language. */
data class LocalizedText(
    @SerializedName("lang") val lang: String,
    @SerializedName("text") val text: String,
) : Serializable

/**
 * A way to pay for a package: its store product, duration and price texts, whether it renews
 * itself, and, for the plan the user holds ([current]), its tag and expiry (millis).
 */
data class ServicePlan(
    @SerializedName("productID") val productID: String,
    @SerializedName("duration") val duration: List<LocalizedText>? = null,
    @SerializedName("price") val price: String? = null,
    @SerializedName("isAutoRenew") val isAutoRenew: Boolean? = null,
    @SerializedName("header") val header: List<LocalizedText>? = null,
    @SerializedName("shortDescription") val shortDescription: List<LocalizedText>? = null,
    @SerializedName("actionLabel") val actionLabel: List<LocalizedText>? = null,
    @SerializedName("imageUrl") val imageUrl: String? = null,
    @SerializedName("current") val current: Boolean? = null,
    @SerializedName("tag") val tag: String? = null,
    @SerializedName("expiryDate") val expiryDate: Long? = null,
) : Serializable

/** A package of channels and content the user can buy, with its plans. */
data class PackageData(
    @SerializedName("packageId") val packageId: String,
    @SerializedName("packageName") val packageName: List<LocalizedText>? = null,
    @SerializedName("serviceDescription") val serviceDescription: List<LocalizedText>? = null,
    @SerializedName("imageUrl") val imageUrl: String? = null,
    @SerializedName("servicePlans") val servicePlans: List<ServicePlan>? = null,
) : Serializable

/** The package a purchase screen shows. */
data class PackagesModel(val packageData: PackageData) : Serializable

/** The head and foot of the plan list: the package and the plan chosen. */
data class PackageDetailsModel(val selectedPlan: ServicePlan?, val packageData: PackageData)

/** A row of the plan list; [isChecked] for the chosen plan. */
data class ServicePlanModel(val plan: ServicePlan, val isChecked: Boolean)

/** A tab of a package's content: its name and the channels in it. */
data class PackageOfferTabModel(val tabName: String, val content: List<ShortChannel>)
