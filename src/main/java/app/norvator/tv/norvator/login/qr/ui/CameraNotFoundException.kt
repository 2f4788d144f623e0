package app.norvator.tv.norvator.login.qr.ui

/** The device has no camera on the side asked for. */
class CameraNotFoundException(message: String = "No camera found") : RuntimeException(message)
