/*
 * Stores per-key language data in two private SharedPreferences files. Version ints and checksum
 * strings share the first file, keyed by a caller-supplied key or url, so the two must not reuse a
 * key. Supported-language lists live in the second file as comma-joined strings. All writes use
 * apply(), so they finish asynchronously.
 */
package com.fenrivio.tools

import android.content.Context

object SPUtil {

    private const val PREFER_NAME = "language_version"
    private const val PREFER_NAME_SUPPORT = "language_support"

    fun saveLanguageVersion(context: Context, preferKey: String?, value: Int?) {
        // A null key or value makes the call do nothing, leaving any earlier value in place.
        if (preferKey == null) return
        if (value == null) return
        val prefer = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE)
        prefer.edit().putInt(preferKey, value).apply()
    }

    fun getLanguageVersion(context: Context, preferKey: String): Int {
        val prefer = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE)
        // Defaults to 1 when nothing has been saved for the key.
        return prefer.getInt(preferKey, 1)
    }

    fun saveCheckSum(context: Context, url: String?, value: String?) {
        if (url == null) return
        if (value == null) return
        val prefer = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE)
        prefer.edit().putString(url, value).apply()
    }

    fun getCheckSum(context: Context, url: String): String? {
        val prefer = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE)
        return prefer.getString(url, null)
    }

    fun saveSupportLanguages(context: Context, fileName: String, value: List<String>) {
        val prefer = context.getSharedPreferences(PREFER_NAME_SUPPORT, Context.MODE_PRIVATE)
        val values = value.toMutableList()
        // "en" is always appended, even if it is already present, so ["fr","de"] is stored as
        // "fr,de,en".
        values += listOf("en")
        prefer.edit().putString(fileName, values.joinToString(",")).apply()
    }

    fun getSupportLanguages(context: Context, fileName: String): List<String> {
        val prefer = context.getSharedPreferences(PREFER_NAME_SUPPORT, Context.MODE_PRIVATE)
        // Splits without trimming. A file name that was never saved yields an empty list.
        return prefer.getString(fileName, null)?.split(",") ?: emptyList()
    }

    fun getAllSupport(context: Context): Map<String, List<String>> {
        val prefer = context.getSharedPreferences(PREFER_NAME_SUPPORT, Context.MODE_PRIVATE)
        val allSupport = prefer.all
        // Reads every entry in the support file, trims each item and drops empty ones, so "fr,
        // ,en" becomes [fr, en].
        return allSupport.mapValues { entry ->
            entry.value.toString().split(",")
                .map { it.trim() }
                .filter { it.isNotEmpty() }
        }.toMap()
    }
}
