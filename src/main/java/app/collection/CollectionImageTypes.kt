/*
 * Reads the image type of the first collection row, defaulting to portrait for an empty list.
 */
package app.collection

import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.CollectionRow

fun List<CollectionRow>.firstCollectionAdapterImageType(): AdapterImageType =
    getOrNull(0)?.imageType ?: AdapterImageType.PORTRAIT
