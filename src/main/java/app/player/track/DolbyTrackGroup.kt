/*
 * A group counts as Dolby only when its first format's codecs string equals DOLBY's value.
 */
package app.player.track

import androidx.media3.common.Tracks

fun Tracks.Group.isDolby(): Boolean =
    ShortMediaTrack.AudioCodecType.DOLBY.type == this.mediaTrackGroup.getFormat(0).codecs
