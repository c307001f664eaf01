/*
 * Maps one element of the language array to a HiLanguageBean, and returns null for entries that
 * cannot be used.
 */
@file:JvmName("HiLanguageKt")

package com.fenrivio.translate

import org.json.JSONObject

private const val KEY_LANGUAGE_CODE = "code"
private const val KEY_LANGUAGE_NAME = "name"
private const val KEY_HTTP_CODE = "code"
private const val KEY_HTTP_MSG = "message"
private const val KEY_HTTP_DATA = "data"

internal fun JSONObject.toHiLanguageBean(): HiLanguage.HiLanguageBean? {
    val code = if (has(KEY_LANGUAGE_CODE)) {
        optString(KEY_LANGUAGE_CODE)
    } else {
        null
    }
    val name = if (has(KEY_LANGUAGE_NAME)) {
        optString(KEY_LANGUAGE_NAME)
    } else {
        ""
    }
    // An absent or empty code rejects the entry. A missing name becomes "", so {"code":"zh-CN"}
    // yields name "".
    if (code.isNullOrEmpty()) return null
    return HiLanguage.HiLanguageBean(code, name)

}
