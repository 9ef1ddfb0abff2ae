/*
 * At zygote start, hands MultiprocessSharedPreferences an authority string; app processes forked
 * from the zygote inherit this static setting.
 */
package com.renvinia.miuiaccent.bridge

import com.renvinia.miuiaccent.config.util.MultiprocessSharedPreferences
import de.robv.android.xposed.IXposedHookZygoteInit

class MainXposed : IXposedHookZygoteInit {

    override fun initZygote(startupParam: IXposedHookZygoteInit.StartupParam) {
        MultiprocessSharedPreferences.setAuthority("com.renvinia.miuiaccent.MultiprocessSharedPreferences")
    }

}
