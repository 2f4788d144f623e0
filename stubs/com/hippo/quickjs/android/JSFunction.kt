// Stand-in for com.hippo.quickjs.android (the QuickJS wrapper, not served by the registry): a callable JS value backed by Java code.
package com.hippo.quickjs.android

open class JSFunction(private val body: (JSValue?, Array<out JSValue>) -> JSValue) : JSObject() {

    /** A function that calls [method] on [javaThis], converting the arguments to its parameter types. */
    constructor(javaThis: Any?, method: Method) : this({ _, args -> method.call(javaThis, args) })

    fun invoke(thisObj: JSValue?, args: Array<out JSValue>): JSValue = body(thisObj, args)

    @JvmName("invokeVararg")
    fun invoke(thisObj: JSValue?, vararg args: JSValue): JSValue = body(thisObj, args)
}
