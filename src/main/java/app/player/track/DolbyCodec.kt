/*
 * Lists the Dolby audio MIME types and checks whether any codec on the device, encoders included,
 * declares one of them.
 */
package app.player.track

import android.media.MediaCodecList

enum class DolbyCodec(val type: String) {
    DOLBY_DIGITAL_PLUS("audio/eac3"),

    DOLBY_ATMOS_MUSIC("audio/ac4");

    companion object {

        fun isDolbyDecoderAvailable(): Boolean = (0 until MediaCodecList.getCodecCount()).any { index ->
            MediaCodecList.getCodecInfoAt(index).supportedTypes.any {
                it == DOLBY_DIGITAL_PLUS.type || it == DOLBY_ATMOS_MUSIC.type
            }
        }
    }
}
