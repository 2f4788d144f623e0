package app.norvator.tv.norvator.ds.models.stream

/** Where playback runs: the device's own player or a cast receiver. */
enum class PlayerTypes { EXO2, CHROMECAST }
