/*
 * Supplies the Cast framework's configuration. It sets up a media notification with a single
 * play/pause toggle that opens PhantomPlayerActivity when tapped, TVApiMainActivity as the
 * expanded controller, an image picker for artwork, and automatic reconnection. The receiver
 * application id is read from app preferences each time the options are built. It must be non-null
 * at that moment, or the !! throws a NullPointerException.
 */
package app.norvator.tv.norvator.playback.chromecast

import android.content.Context
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.ImageHints
import com.google.android.gms.cast.framework.media.ImagePicker
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.google.android.gms.common.images.WebImage

/**
 * Chromecast options provider.
 */
class CastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {
        val buttonActions = listOf(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK)
        // Index 0 of buttonActions, so the play/pause toggle is also the action shown in the
        // compact notification view.
        val compatButtonActionsIndices = intArrayOf(0)

        val notificationOptions = NotificationOptions.Builder()
            .setActions(
                buttonActions,
                compatButtonActionsIndices
            )
            .setTargetActivityClassName(PhantomPlayerActivity::class.java.name)
            .build()
        val mediaOptions = CastMediaOptions.Builder()
            .setImagePicker(MediaImagePicker())
            .setNotificationOptions(notificationOptions)
            .setExpandedControllerActivityClassName(TVApiMainActivity::class.java.name)
            .build()

        return CastOptions.Builder()
            .setReceiverApplicationId(ExApplication.coreComponent.appPreferences.chromecastId!!)
            .setCastMediaOptions(mediaOptions)
            .setEnableReconnectionService(true)
            .build()
    }

    /**
     * Returning null registers no additional session providers.
     */
    override fun getAdditionalSessionProviders(appContext: Context): MutableList<SessionProvider>? {
        return null
    }

    /**
     * Both overloads apply the same rule and ignore the hints or the type. No metadata or no
     * images gives null, a single image gives that image, and two or more give the second one.
     * With three images, for example, images[1] is returned.
     */
    private class MediaImagePicker() : ImagePicker() {
        override fun onPickImage(mediaMetadata: MediaMetadata?, hints: ImageHints): WebImage? {
            return if (mediaMetadata == null || !mediaMetadata.hasImages()) {
                null
            } else {
                val images = mediaMetadata.images

                if (images.size == 1) {
                    images[0]
                } else {
                    images[1]
                }
            }
        }

        override fun onPickImage(
            mediaMetadata: MediaMetadata?,
            type: Int
        ): WebImage? {
            return if (mediaMetadata == null || !mediaMetadata.hasImages()) {
                null
            } else {
                val images = mediaMetadata.images

                if (images.size == 1) {
                    images[0]
                } else {
                    images[1]
                }
            }
        }
    }
}
