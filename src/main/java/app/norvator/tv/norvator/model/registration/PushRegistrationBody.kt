package app.norvator.tv.norvator.model.registration

import com.google.gson.annotations.SerializedName

/** Registers this device's push token; [platform] 1 stands for Android. */
data class PushRegistrationBody(
    @SerializedName("token") val token: String,
    @SerializedName("platform") val platform: Int,
)
