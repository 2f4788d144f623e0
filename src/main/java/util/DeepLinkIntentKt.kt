package util

import android.content.Intent
import app.norvator.tv.norvator.model.deeplink.DeepLinkAction

/**
 * Put, get and clear share this key. Clearing stores null rather than removing the extra, and get
 * yields null for that or any other type.
 */
private const val KEY_DEEP_LINK_ACTION = "key_deep_link_action"

/** Puts the given [deepLinkAction] as extra of this [Intent]. */
fun Intent.putDeepLinkAction(deepLinkAction: DeepLinkAction?): Intent = putExtra(KEY_DEEP_LINK_ACTION, deepLinkAction)

/**
 * [DeepLinkAction] from this extras from this [Intent].
 */
fun Intent.getDeepLinkAction(): DeepLinkAction? = getSerializableExtra(KEY_DEEP_LINK_ACTION) as? DeepLinkAction

/**
 * Removes the [DeepLinkAction] from this extras from this [Intent].
 */
fun Intent.clearDeepLinkAction() = putDeepLinkAction(null)
