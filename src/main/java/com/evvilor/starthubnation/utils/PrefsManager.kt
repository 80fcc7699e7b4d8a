/*
 * Holds one process-wide instance over a private SharedPreferences file: initialize must run
 * before get, and every write goes through apply, so it is queued rather than written at once.
 * String, Int and Boolean have their own overloads. Any other value is stored as Gson JSON text
 * and read back with getObject.
 */
package com.evvilor.starthubnation.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * App-wide key/value store on SharedPreferences. initialize is called once from CoWorkerApp; objects
 * are kept as their JSON.
 */
class PrefsManager private constructor(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("starthub_prefs", Context.MODE_PRIVATE)

    fun save(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun save(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun save(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /**
     * Kotlin picks the String, Int or Boolean overload when the static type matches, so only other
     * types reach here; a null value is stored as the JSON text null.
     */
    fun save(key: String, value: Any?) = save(key, Gson().toJson(value))

    fun getString(key: String, defValue: String): String = prefs.getString(key, defValue) ?: defValue

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun <T> getObject(key: String, objClass: Class<T>): T? = Gson().fromJson(prefs.getString(key, null), objClass)

    fun removeAll() = prefs.edit().clear().apply()

    companion object {
        private var instance: PrefsManager? = null

        fun initialize(context: Context) {
            instance = PrefsManager(context.applicationContext)
        }

        // Throws a NullPointerException if initialize has not run yet.
        fun get(): PrefsManager = instance!!
    }
}
