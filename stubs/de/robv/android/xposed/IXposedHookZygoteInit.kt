// Stand-in for the Xposed framework's API (a host program that can't run here): only what the
// module calls, plus XposedBridge.invokeHooked, the part of the host that runs a hooked member.
package de.robv.android.xposed

interface IXposedHookZygoteInit {
    fun initZygote(startupParam: StartupParam)

    /**
     * This class is empty here, while Xposed's StartupParam carries modulePath and
     * startsSystemServer.
     */
    class StartupParam
}
