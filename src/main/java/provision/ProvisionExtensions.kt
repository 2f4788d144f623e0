/*
 * Null-safe checks of a provision's flags: each is true only when a provision is given and its
 * flag is true.
 */
package provision

import app.norvator.tv.norvator.model.tvapi.provision.Provision

/** False without a provision. */
fun Provision?.isRegistrationRequired(): Boolean = this?.isRegistrationRequired == true

fun Provision?.isSignupRequired(): Boolean = this?.isSignupRequired == true

fun Provision?.isLinkRequired(): Boolean = this?.isLinkRequired == true
