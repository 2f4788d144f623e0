/*
 * Calls into a QuickJS module object by class name. Each named class is turned into a single
 * instance through its own getInstance function. That JSObject is then the receiver for
 * attachHandler or init calls.
 */
package app.bridge

import com.hippo.quickjs.android.JSFunction
import com.hippo.quickjs.android.JSObject

import tv.zenmetor.motorjs.QuickJSUtils

class JsModuleLoader(private val module: JSObject) {
    /**
     * Caches one instance per class name, so getInstance runs once per name for this loader, and
     * invoke and initModule share the same object.
     */
    private val instances: HashMap<String, JSObject> = hashMapOf()

    operator fun invoke(name: String, vararg parameters: Any?) {
        val instance = loadInstance(name)
        val function = instance.getProperty("attachHandler")
                .cast(JSFunction::class.java)

        // Kotlin varargs are converted to JS values and spread, with the instance passed as this.
        function.invoke(instance, *QuickJSUtils.toJSValueArray(parameters))
    }

    fun loadInstance(name: String): JSObject {
        instances[name]?.let { return it }

        val clazz = module.getProperty(name)
                .cast(JSObject::class.java)
        val getInstance = clazz.getProperty("getInstance")
                .cast(JSFunction::class.java)
        val instance = getInstance.invoke(clazz)
                .cast(JSObject::class.java)
        instances[name] = instance

        return instance
    }

    fun initModule(name: String, vararg parameters: Any?) {
        val module = loadInstance(name)
        val wasmModuleInit = module.getProperty("init")
                .cast(JSFunction::class.java)

        wasmModuleInit.invoke(module, *QuickJSUtils.toJSValueArray(parameters))
    }
}
