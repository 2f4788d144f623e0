package helpers

import app.norvator.tv.norvator.model.asset.AssetLabelsRules
import app.norvator.tv.norvator.model.packages.LocalizedText
import app.norvator.tv.norvator.model.packages.ServicePlan

/** The text in language [langCode], else the first one given; null for an empty list. */
fun List<LocalizedText>.findTextForLang(langCode: String?): LocalizedText? =
    firstOrNull { it.lang.equals(langCode, ignoreCase = true) } ?: firstOrNull()

/**
 * The plans with their tags filtered through [rules]: a tag naming a label rule shows that rule's
 * label text; a tag no rule names is dropped, so its row shows no tag.
 */
fun List<ServicePlan>.filterPlans(rules: AssetLabelsRules): List<ServicePlan> = map { plan ->
    val tag = plan.tag ?: return@map plan
    plan.copy(tag = rules.rules.firstOrNull { it.name.equals(tag, ignoreCase = true) }?.label?.text)
}
