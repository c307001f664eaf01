/*
 * Small helpers for a debug gate, building and reading URL query strings, lenient int parsing,
 * recursive file deletion and taking a file name from a URL. Because the debug block is dropped,
 * log() writes nothing. The parsing and file helpers catch any Throwable and return a fallback
 * value.
 */
@file:JvmName("ExtKt")

package com.fenrivio.tools

import android.util.Log
import java.io.File
import java.net.URI

fun debug(block: () -> Unit) {
    // Debug output is switched off, so the block is never run.
}

fun Any.log(tag: String) {
    debug {
        Log.e(tag, this.toString())
    }
}

/**
 * Returns url unchanged when it or params is null or empty. Otherwise pairs are joined with & as
 * given, without encoding: "a" with {x=1,y=2} gives "a?x=1&y=2", "a?k=v" gives "a?k=v&x=1", and
 * "a?" gives "a?x=1".
 */
fun appendParametersToUrl(url: String?, params: Map<String, String>?): String? {
    if (url.isNullOrEmpty() || params.isNullOrEmpty()) {
        return url
    }

    val baseUrl = if (!url.contains("?")) "$url?" else url
    val separator = if (url.contains("?") && !url.endsWith("?")) "&" else ""

    val queryString = params.entries.joinToString(separator = "&") {
        "${it.key}=${it.value}"
    }

    return "$baseUrl$separator$queryString"
}

fun String?.safeToInt(def: Int = 0): Int {
    return try {
        this?.toInt() ?: def
    } catch (e: Throwable) {
        def
    }
}

fun File.safeDeleteRecursively(): Boolean {
    return try {
        deleteRecursively();
    } catch (e: Throwable) {
        false
    }
}

/**
 * A URL with no query, or any pair lacking "=", makes the whole call return null. A repeated key
 * yields its last value.
 */
fun getParamsFromUrl(url: String, paramsKey: String): String? {
    return try {
        val uri = URI(url)
        val queryPairs = uri.query.split("&").associate {
            it.split("=").let { parts -> parts[0] to parts[1] }
        }
        return queryPairs[paramsKey]
    } catch (e: Throwable) {
        return null
    }
}

/**
 * Keeps the text after the last '/' and cuts it at its last '.', so ".../b.tar.gz" gives "b.tar".
 */
fun getFileNameFromUrl(url: String): String? {
    return try {
        // 获取最后的部分
        val fileNameWithExtension = url.substringAfterLast('/')

        // 去除扩展名（后缀）
        val fileNameWithoutExtension = fileNameWithExtension.substringBeforeLast(".")

        // 返回结果
        return fileNameWithoutExtension
    } catch (e: Throwable) {
        null
    }

}
