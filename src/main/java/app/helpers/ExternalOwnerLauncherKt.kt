/*
 * Opens a media URL in another app. When an owner name is given, openExternalOwner asks
 * resolveOwnerIntent for an intent, which matches the name through findOwner and queries the
 * package manager. With no owner, or a null result, it falls back to a plain browsable VIEW intent
 * on the url. Launch failures are logged, not thrown.
 */
package app.helpers

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.util.Log
import app.norvator.tv.norvator.model.common.MediaUrlType
import app.norvator.tv.norvator.model.common.SpecificOwners
import app.norvator.tv.norvator.model.player.response.MediaUrl

/**
 * Returns true if mediaType is not recognized by [MediaUrlType]
 */
fun MediaUrl.isUnknownMediaType(): Boolean {
    return MediaUrlType.values().none { it.type == mediaType }
}

private fun buildBrowsableIntent(deepLink: String): Intent {
    return Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).apply {
        addCategory(Intent.CATEGORY_BROWSABLE)
    }
}

fun MediaUrl.openExternalOwner(context: Context, owner: String?) {
    val intent = owner?.let { resolveOwnerIntent(context, url, it) } ?: buildBrowsableIntent(url)
    try {
        context.startActivity(intent)
    } catch (e: Exception) {
        Log.e("ExternalOwner", "Deeplink for external owner is invalid.")
        e.printStackTrace()
    }
}

private fun resolveOwnerIntent(ctx: Context, deepLink: String, owner: String): Intent? {

    val deepLinkIntent: Intent
    deepLinkIntent = buildBrowsableIntent(deepLink)
    val specificOwner = findOwner(owner)

    // The query uses the owner's launch intent when its package has one, otherwise the deep link
    // intent.
    val handlers: List<ResolveInfo> = ctx.packageManager
        .queryIntentActivities(
            specificOwner?.packageName?.let { ctx.packageManager.getLaunchIntentForPackage(it) }
                ?: deepLinkIntent, PackageManager.GET_RESOLVED_FILTER
        )

    // Only handlers that belong to the owner's own app count
    val filtered = handlers.filter {
        it.activityInfo.packageName == (specificOwner?.packageName ?: "")
    }

    // Without a handler of a known owner, fall back to its store page
    val intent = when {
        filtered.isNotEmpty() -> deepLinkIntent
        // The owner is known but none of its handlers matched: its store URL is used only if some
        // activity resolves it, else null makes the caller use the browsable url.
        specificOwner != null -> {
            val storeIntent = Intent(Intent.ACTION_VIEW, Uri.parse(specificOwner.storeUrl))
            if (storeIntent.resolveActivity(ctx.packageManager) != null)
                storeIntent
            else null
        }
        else -> deepLinkIntent
    }

    return intent
}

fun findOwner(owner: String) = SpecificOwners.values().firstOrNull { it.ownerName == owner }
