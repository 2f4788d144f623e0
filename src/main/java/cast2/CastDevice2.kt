/*
 * Immutable cast device record, generic over its id type, tagged with an analytics device type.
 */
package cast2

data class CastDevice2<out Id : Any>(val id: Id, val name: String, val type: DeviceType) {

    override fun toString(): String = "CastDevice(id=$id, name=$name, type=$type)"

    enum class DeviceType(val analyticsName: String) {
        CHROMECAST("chromecast")
    }

    companion object
}
