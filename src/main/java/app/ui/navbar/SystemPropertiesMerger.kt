package app.ui.navbar

/**
 * Handed to the provision and login code (SessionProvisionProvider, the provision controller, the
 * system config); none of them calls on it yet.
 */
class SystemPropertiesMerger
