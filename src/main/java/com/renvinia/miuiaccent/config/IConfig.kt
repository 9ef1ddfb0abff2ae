/*
 * Contract: accept settings, rewrite a color per package, decide which packages to filter.
 */
package com.renvinia.miuiaccent.config

interface IConfig {
    fun initialize(localConfig: LocalConfig)

    fun colorFilter(color: Int, packageName: String) : Int

    fun shouldFilter(packageName: String) : Boolean
}
