// Stand-in for the Xposed framework's API: finds a member by reflection, as on a phone, and
// registers the callback that ends the argument list with XposedBridge.
package de.robv.android.xposed

import java.lang.reflect.Member

object XposedHelpers {
    fun findAndHookMethod(clazz: Class<*>, methodName: String, vararg parameterTypesAndCallback: Any?) =
        hook(parameterTypesAndCallback) { clazz.getDeclaredMethod(methodName, *it) }

    fun findAndHookMethod(className: String, classLoader: ClassLoader, methodName: String, vararg parameterTypesAndCallback: Any?) =
        findAndHookMethod(Class.forName(className, false, classLoader), methodName, *parameterTypesAndCallback)

    fun findAndHookConstructor(clazz: Class<*>, vararg parameterTypesAndCallback: Any?) =
        hook(parameterTypesAndCallback) { clazz.getDeclaredConstructor(*it) }

    private fun hook(parameterTypesAndCallback: Array<out Any?>, find: (Array<Class<*>>) -> Member) {
        // Types must be Class objects here; Xposed also accepts class-name strings and returns an
        // Unhook.
        val types = parameterTypesAndCallback.dropLast(1).map { it as Class<*> }.toTypedArray()
        XposedBridge.hookMethod(find(types), parameterTypesAndCallback.last() as XC_MethodHook)
    }
}
