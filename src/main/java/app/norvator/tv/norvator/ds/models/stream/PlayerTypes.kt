package app.norvator.tv.norvator.ds.models.stream

/** The player an asset plays on: the device's own media3 player or a Chromecast receiver. */
enum class PlayerTypes {
    EXO2,
    CHROMECAST,
}
