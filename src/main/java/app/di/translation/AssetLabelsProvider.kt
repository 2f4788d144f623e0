package app.di.translation

import app.core.EntitlementsRepository
import app.di.module.AppPreferences
import app.di3.Translator
import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.AssetLabelRule
import app.norvator.tv.norvator.model.asset.AssetLabelsRules
import app.norvator.tv.norvator.model.extensions.parseToColorInt
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.response.AssetLabelResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import translations.NewTranslationsEvent

/**
 * The labelling rules of the asset tiles, built from the labels the server configured (kept in the
 * preferences), with their texts translated. They are built again when the labels change, when
 * new translations arrive and when the user's entitlements change (what is "free" or "get now"
 * for the user).
 */
class AssetLabelsProvider(
    private val translator: Translator,
    sharedPrefs: AppPreferences,
    newTranslationsEvent: NewTranslationsEvent,
    entitlementsRepository: EntitlementsRepository,
    scope: CoroutineScope,
) {

    private val rules: StateFlow<AssetLabelsRules> = combine(
        sharedPrefs.asPreferencesFlow { assetLabels },
        newTranslationsEvent.onStart { emit(Unit) },
        entitlementsRepository.entitlements.onStart { emit(null) },
    ) { labels, _, _ -> AssetLabelsRules(labels.map { it.toRule() }) }
        .stateIn(scope, SharingStarted.Eagerly, AssetLabelsRules())

    fun assetLabelsRules(): Flow<AssetLabelsRules> = rules

    /** The same rules; the current ones come first. */
    fun labelsRules(): Flow<AssetLabelsRules> = rules

    /** The label text is a translation key; with none, the rule's name is translated. */
    private suspend fun AssetLabelResponse.toRule() = AssetLabelRule(
        name = name,
        label = AssetLabel(translator.translateToString(label ?: name), backgroundColor.parseToColorInt(), name),
        assetTypes = assetTypes?.mapNotNull { AssetType.parse(it) },
    )
}
