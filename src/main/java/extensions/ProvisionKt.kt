package extensions

import app.norvator.tv.norvator.model.tvapi.provision.Provision

/** The provision hands out provisioning data that the session login sends back. */
fun supportsProvisioning(provision: Provision): Boolean = !provision.session?.provisionData.isNullOrBlank()
