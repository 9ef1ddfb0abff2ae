// Stand-in for the Xposed framework's API: what the host hands to handleLoadPackage.
package de.robv.android.xposed.callbacks

class XC_LoadPackage {
    /**
     * Unlike Xposed's LoadPackageParam, lacks processName, appInfo and isFirstApplication.
     */
    class LoadPackageParam(val packageName: String, val classLoader: ClassLoader)
}
