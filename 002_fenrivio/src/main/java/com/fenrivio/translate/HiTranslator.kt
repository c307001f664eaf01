/*
 * Sends one or more texts to a translation server in one blocking HTTP POST and turns the JSON
 * reply into a TranslateResult. translate() gets the server origin from baseUrl() and writes the
 * body built by requestBody(). It then reads the success or error stream. requestBody() signs
 * every call with a SHA-256 digest over app key, timestamp, nonce and secret, and each call gets a
 * fresh nonce. Thrown exceptions become a result with HiLanguage.ERROR_CODE_EXCEPTION.
 */
package com.fenrivio.translate

import android.content.Context
import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import com.fenrivio.tools.Hex
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Preferences file and key whose stored value, when present, replaces the default server origin in
 * baseUrl().
 */
private const val NAME_PRE = "prefer_translate"
private const val PRE_KEY_SERVER_BASE_URL = "pre_key_server_base_url"

/**
 * Online translation of one or more texts. The request is signed with the secret, which is never
 * sent itself.
 */
@Keep
class HiTranslator(
    private val context: Context,
    private val sourceLanguage: String?,
    private val targetLanguage: String,
    private val texts: Array<String>,
    private val multi: Boolean,
    private val appKey: String,
    private val secret: String
) {
    /**
     * texts and sourceLanguage stay null after an exception or when the reply lacks a data object.
     */
    @Keep
    data class TranslateResult(
        val code: Int,
        val message: String?,
        val texts: List<String>? = null,
        val sourceLanguage: String? = null
    )

    /**
     * Blocking, like HiLanguage.list: every failure comes back as a result with an error code.
     */
    @WorkerThread
    fun translate(): TranslateResult {
        try {
            val conn = URL("${baseUrl()}/v1/translate").openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("content-type", "application/json")
            conn.connectTimeout = HiLanguage.CONNECT_TIME_OUT_MS
            conn.readTimeout = HiLanguage.READ_TIME_OUT_MS
            conn.doOutput = true
            conn.outputStream.use { it.write(requestBody().toString().toByteArray(Charsets.UTF_8)) }
            // An error status still carries the server's code and message in its body.
            val ips = if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream
            // disconnect runs whether parsing succeeds or throws; a throw still reaches the outer
            // catch.
            val json = try {
                JSONObject(String(ips.use { it.readBytes() }, Charsets.UTF_8))
            } finally {
                conn.disconnect()
            }
            // A reply without "code" gets ERROR_CODE_NO_CODE instead of optInt's fallback of 0.
            val code = if (json.has("code")) json.optInt("code") else HiLanguage.ERROR_CODE_NO_CODE
            val data = json.optJSONObject("data")
            // Elements keep the array's order; a missing texts array leaves the list null.
            val list = data?.optJSONArray("texts")?.let { array -> List(array.length()) { array.optString(it) } }
            return TranslateResult(code, json.optString("message"), list, data?.optString("from"))
        } catch (e: Exception) {
            e.printStackTrace()
            return TranslateResult(HiLanguage.ERROR_CODE_EXCEPTION, e.message)
        }
    }

    /**
     * Only the protocol and host of BASE_URL_RELEASE are kept, so any port, path or query in it is
     * dropped.
     */
    private fun baseUrl(): String {
        val prefer = context.getSharedPreferences(NAME_PRE, Context.MODE_PRIVATE)
        return prefer.getString(PRE_KEY_SERVER_BASE_URL, null)
            ?: URL(HiLanguage.BASE_URL_RELEASE).let { "${it.protocol}://${it.host}" }
    }

    private fun requestBody(): JSONObject {
        // Whole seconds: 12_345_678 ms becomes 12345.
        val timestamp = System.currentTimeMillis() / 1000
        val nonce = UUID.randomUUID().toString()
        // The four parts are joined with no separator and encoded as UTF-8, so the server must
        // rebuild exactly this string to check sig.
        val digest = MessageDigest.getInstance("SHA-256").digest("$appKey$timestamp$nonce$secret".toByteArray())
        return JSONObject().apply {
            put("app_key", appKey)
            put("timestamp", timestamp)
            put("nonce", nonce)
            put("sig", String(Hex.encodeHex(digest)))
            // "from" is left out entirely when sourceLanguage is null.
            sourceLanguage?.let { put("from", it) }
            put("to", targetLanguage)
            put("texts", JSONArray(texts.toList()))
            put("multi", multi)
        }
    }
}
