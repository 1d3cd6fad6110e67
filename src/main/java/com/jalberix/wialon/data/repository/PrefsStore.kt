/*
 * Gives each settings store its own private SharedPreferences file and a property delegate over
 * it. Reads look up prefs.all by the property name, or by an explicit key, and fall back to the
 * default. Writes go through put, which picks the typed editor call from the value's runtime type.
 * The JSON helpers use Gson over the same string entries.
 */
package com.jalberix.wialon.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** One SharedPreferences file; `by pref(default)` keeps a property under its own name (or [key]). */
abstract class PrefsStore(context: Context, name: String) {
    val prefs: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    val gson = Gson()

    protected fun <T> pref(default: T, key: String? = null) = object : ReadWriteProperty<Any, T> {
        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any, property: KProperty<*>): T = (prefs.all[key ?: property.name] ?: default) as T

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) = put(key ?: property.name, value)
    }

    fun put(key: String, value: Any?) = prefs.edit().apply {
        when (value) {
            // Null removes the key, so a property set to null reads back as its default on the
            // next get.
            null -> remove(key)
            is Long -> putLong(key, value)
            is Int -> putInt(key, value)
            is Boolean -> putBoolean(key, value)
            else -> putString(key, value.toString())
        }
    }.apply()

    /**
     * Because T is reified, the anonymous TypeToken keeps the full generic type, such as
     * Map<String, Int>. A missing key gives null.
     */
    inline fun <reified T> getJson(key: String): T? =
        prefs.getString(key, null)?.let { gson.fromJson<T>(it, object : TypeToken<T>() {}.type) }

    /**
     * The value is turned into JSON text and stored through put, so null removes the key.
     */
    fun putJson(key: String, value: Any?) = put(key, value?.let { gson.toJson(it) })
}
