// Stand-in for the Xposed framework's API: the hooks of this process, the log, and the host's
// part that runs a hooked member through its callbacks.
package de.robv.android.xposed

import android.util.Log
import java.lang.reflect.AccessibleObject
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Member
import java.lang.reflect.Method

object XposedBridge {
    /** Every hooked member of this process with its callbacks, in the order they went in. */
    val hookedMembers = LinkedHashMap<Member, MutableList<XC_MethodHook>>()

    fun hookMethod(member: Member, callback: XC_MethodHook) {
        // Unlike Xposed, this returns no Unhook and ignores callback priority.
        hookedMembers.getOrPut(member) { mutableListOf() } += callback
    }

    fun log(text: String) {
        Log.i("Xposed", text)
    }

    /**
     * Calls member as the hooked process would: before-callbacks, then the original unless one
     * of them set a result, then after-callbacks. A constructor's result is the new object.
     */
    fun invokeHooked(member: Member, thisObject: Any?, vararg args: Any?): Any? {
        val callbacks = hookedMembers[member].orEmpty()
        val param = XC_MethodHook.MethodHookParam(member, thisObject, arrayOf(*args))
        callbacks.forEach { it.beforeHookedMethod(param) }
        if (!param.returnEarly) {
            (member as AccessibleObject).isAccessible = true
            try {
                param.result = when (member) {
                    is Method -> member.invoke(param.thisObject, *param.args)
                    else -> (member as Constructor<*>).newInstance(*param.args).also { param.thisObject = it }
                }
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
        // After-callbacks run in list order here, whereas Xposed runs them in the reverse order of
        // the before-callbacks.
        callbacks.forEach { it.afterHookedMethod(param) }
        return param.result
    }
}
