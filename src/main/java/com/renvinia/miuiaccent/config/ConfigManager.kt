/*
 * Holds the active config, a new ConfigImpl; reading it throws if none is set.
 */
package com.renvinia.miuiaccent.config

class ConfigManager {
    private var currentConfig: IConfig? = ConfigImpl()

    val config: IConfig
        @Throws(NullPointerException::class)
        get() = currentConfig ?: throw NullPointerException("No config given.")
}
