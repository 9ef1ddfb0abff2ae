// Small working replacement for the third-party MultiprocessSharedPreferences (credited in
// LicenseView, not served): a ContentProvider over the app's own SharedPreferences, and a
// SharedPreferences that reads and writes through it from any process once an authority is set.
package com.renvinia.miuiaccent.config.util

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

class MultiprocessSharedPreferences : ContentProvider() {

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        val preferences = context!!.getSharedPreferences(arg, Context.MODE_PRIVATE)
        val bundle = Bundle()
        when (method) {
            METHOD_GET_ALL -> preferences.all.forEach { (key, value) -> put(bundle, key, value) }
            METHOD_PUT -> preferences.edit().apply {
                extras!!.keySet().forEach {
                    @Suppress("DEPRECATION")
                    when (val value = extras.get(it)) {
                        is Boolean -> putBoolean(it, value)
                        is Int -> putInt(it, value)
                        is Float -> putFloat(it, value)
                        else -> putString(it, value as String?)
                    }
                }
            }.apply()
        }
        return bundle
    }

    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

    /** The settings of the app that holds the provider, as seen from the calling process. */
    private class RemotePreferences(private val context: Context, private val uri: Uri, private val name: String) :
        SharedPreferences {
        @Suppress("DEPRECATION")
        override fun getAll(): Map<String, *> =
            call(METHOD_GET_ALL, null).let { bundle -> bundle.keySet().associateWith { bundle.get(it) } }

        private fun call(method: String, extras: Bundle?): Bundle =
            context.contentResolver.call(uri, method, name, extras)!!

        override fun getString(key: String, defValue: String?) = all[key] as String? ?: defValue
        override fun getInt(key: String, defValue: Int) = all[key] as Int? ?: defValue
        override fun getLong(key: String, defValue: Long) = all[key] as Long? ?: defValue
        override fun getFloat(key: String, defValue: Float) = all[key] as Float? ?: defValue
        override fun getBoolean(key: String, defValue: Boolean) = all[key] as Boolean? ?: defValue
        override fun contains(key: String) = key in all
        /**
         * String sets and change listeners throw UnsupportedOperationException here, although the
         * SharedPreferences interface supports both.
         */
        override fun getStringSet(key: String, defValues: MutableSet<String>?) = unsupported()
        override fun registerOnSharedPreferenceChangeListener(l: SharedPreferences.OnSharedPreferenceChangeListener) =
            unsupported()
        override fun unregisterOnSharedPreferenceChangeListener(l: SharedPreferences.OnSharedPreferenceChangeListener) =
            unsupported()

        override fun edit(): SharedPreferences.Editor = object : SharedPreferences.Editor {
            private val changes = Bundle()
            override fun putString(key: String, value: String?) = apply { changes.putString(key, value) }
            override fun putInt(key: String, value: Int) = apply { changes.putInt(key, value) }
            override fun putFloat(key: String, value: Float) = apply { changes.putFloat(key, value) }
            override fun putBoolean(key: String, value: Boolean) = apply { changes.putBoolean(key, value) }
            // Long values, string sets, remove, clear and commit throw
            // UnsupportedOperationException in this stub, whereas a SharedPreferences.Editor
            // performs them all.
            override fun putLong(key: String, value: Long) = unsupported()
            override fun putStringSet(key: String, values: MutableSet<String>?) = unsupported()
            override fun remove(key: String) = unsupported()
            override fun clear() = unsupported()
            override fun commit() = unsupported()
            override fun apply() {
                call(METHOD_PUT, changes)
            }
        }
    }

    companion object {
        private const val METHOD_GET_ALL = "getAll"
        private const val METHOD_PUT = "put"
        private var authority: String? = null

        fun setAuthority(authority: String) {
            this.authority = authority
        }

        /** Without an authority (the module is not active in this process) it is the app's own settings. */
        fun getSharedPreferences(context: Context, name: String, mode: Int): SharedPreferences =
            authority?.let { RemotePreferences(context, Uri.parse("content://$it"), name) }
                ?: context.getSharedPreferences(name, mode)

        private fun put(bundle: Bundle, key: String, value: Any?) {
            when (value) {
                is Boolean -> bundle.putBoolean(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Float -> bundle.putFloat(key, value)
                else -> bundle.putString(key, value?.toString())
            }
        }

        private fun unsupported(): Nothing = throw UnsupportedOperationException("not used by this app")
    }
}
