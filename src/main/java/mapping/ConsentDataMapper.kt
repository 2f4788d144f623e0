/*
 * Builds ConsentData from consent properties and an optional JSON object of saved settings;
 * without properties, the result is null.
 */
package mapping

import app.norvator.tv.norvator.model.tvapi.provision.Consent
import app.norvator.tv.norvator.model.tvapi.provision.ConsentData
import app.norvator.tv.norvator.model.tvapi.provision.ConsentProperties
import com.google.gson.JsonObject
import app.norvator.tv.norvator.model.tvapi.mapper.Mapper as TypeMapper

class ConsentDataMapper : TypeMapper<Pair<ConsentProperties?, JsonObject?>, ConsentData?> {
    override fun map(obj: Pair<ConsentProperties?, JsonObject?>): ConsentData? {
        return obj.first?.let {cp->

            ConsentData(
                    label = cp.label,
                textLabel = cp.textLabel,
                consents = cp.options.map{ o->
                    Consent(o, if (!o.optIn) true else obj.second?.let { json->
                        json[o.setting]?.asBoolean
                    } ?: false)
                }
            )
        }
    }
}
