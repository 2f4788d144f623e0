// Stand-in for com.hippo.quickjs.android (the QuickJS wrapper, not served by the registry): a Java method callable from JS.
package com.hippo.quickjs.android

import java.lang.reflect.Type

class Method private constructor(val returnType: Type, val rawMethod: java.lang.reflect.Method) {

    /** Calls the method with [args] converted to its parameter types; a missing argument is undefined. */
    internal fun call(javaThis: Any?, args: Array<out JSValue>): JSValue {
        val params = rawMethod.parameterTypes
        val javaArgs = Array(params.size) { i -> toJava(args.getOrElse(i) { JSUndefined }, params[i]) }
        return toJS(rawMethod.invoke(javaThis, *javaArgs))
    }

    private fun toJava(value: JSValue, type: Class<*>): Any? = when {
        type.isInstance(value) -> value
        value === JSUndefined -> null
        type == String::class.java -> value.cast(JSString::class.java).getString()
        type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> value.cast(JSNumber::class.java).getInt()
        type == Long::class.javaPrimitiveType || type == Long::class.javaObjectType -> value.cast(JSNumber::class.java).getLong()
        type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType -> value.cast(JSNumber::class.java).getDouble()
        type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType -> value.cast(JSBoolean::class.java).getBoolean()
        else -> throw IllegalArgumentException("Cannot pass ${value.javaClass.simpleName} as ${type.name}")
    }

    private fun toJS(result: Any?): JSValue = when (result) {
        null, is Unit -> JSUndefined
        is JSValue -> result
        is String -> JSString(result)
        is Number -> JSNumber(result.toDouble())
        is Boolean -> JSBoolean(result)
        else -> throw IllegalArgumentException("Cannot return ${result.javaClass.name} to JS")
    }

    companion object {
        /**
         * Keeps the given type as the return type and uses the raw method's own parameter classes,
         * unlike the QuickJS wrapper, whose create resolves the method's return and parameter
         * types against that type.
         */
        @JvmStatic
        fun create(returnType: Type, rawMethod: java.lang.reflect.Method): Method = Method(returnType, rawMethod)
    }
}
