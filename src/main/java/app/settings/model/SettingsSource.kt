/*
 * Exposes a settings group's item count, enabled flag and items.
 */
package app.settings.model

interface SettingsSource {

    val count: Int

    val isEnabled: Boolean

    val items: List<SettingsItem>
}
