package app.norvator.tv.norvator.ds.models.stream

/** The players content can play on: this device's, or a Chromecast. */
enum class PlayerTypes {
    EXO2,
    CHROMECAST,
}
/** The player an asset plays on: the device's own media3 player or a Chromecast receiver. */
