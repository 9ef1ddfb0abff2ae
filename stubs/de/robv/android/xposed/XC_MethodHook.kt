// Stand-in for the Xposed framework's API: a callback around a hooked member.
package de.robv.android.xposed

import java.lang.reflect.Member

abstract class XC_MethodHook {
    open fun beforeHookedMethod(param: MethodHookParam) {}

    open fun afterHookedMethod(param: MethodHookParam) {}

    class MethodHookParam(val method: Member, var thisObject: Any?, val args: Array<Any?>) {
        /** Set by a before-callback, the original member is skipped. */
        var returnEarly = false
        var result: Any? = null
            set(value) {
                field = value
                returnEarly = true
            }
    }
}

abstract class XC_MethodReplacement : XC_MethodHook() {
    abstract fun replaceHookedMethod(param: MethodHookParam): Any?

    override fun beforeHookedMethod(param: MethodHookParam) {
        // An exception from replaceHookedMethod escapes here, while Xposed records it on the param
        // and still runs the after-callbacks.
        param.result = replaceHookedMethod(param)
    }

    companion object {
        fun returnConstant(result: Any?): XC_MethodReplacement = object : XC_MethodReplacement() {
            override fun replaceHookedMethod(param: MethodHookParam) = result
        }
    }
}
