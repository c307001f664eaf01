// Stand-in for the translation services: the language list and text translation
// (api.translasion.com), translating with Debian's apertium, and the offline package map
// (api.lang-service.example) and package files (files.lang-models.example) served from a folder.
package stubs.servers

import com.google.mlkit.nl.translate.Apertium
import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.security.MessageDigest
import java.util.Locale
import java.util.zip.ZipFile
import org.json.JSONArray
import org.json.JSONObject

class TranslationService(private val appKey: String, private val secret: String, private val packages: File) {
    private companion object {
        const val FILES_BASE = "https://files.lang-models.example/offline_translate/"
        const val MAP_OK = 1000
    }

    /** Installed apertium pairs as two-letter codes, e.g. en to es for eng-spa. */
    private fun pairs(): List<Pair<String, String>> = Apertium.modes().mapNotNull { mode ->
        val (from, to) = mode.substringBefore('_').split('-').takeIf { it.size == 2 } ?: return@mapNotNull null
        (twoLetter(from) ?: return@mapNotNull null) to (twoLetter(to) ?: return@mapNotNull null)
    }.distinct()

    private fun sha256(bytes: ByteArray) =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { String.format("%02x", it) }

    private fun twoLetter(iso3: String) = Locale.getISOLanguages().firstOrNull { Locale(it).isO3Language == iso3 }

    /** GET /v1/language_list?type=N: 1 the translated languages, 2 the recognised ones. */
    fun languages(exchange: HttpExchange) {
        val codes = when (StandIns.query(exchange)["type"]) {
            "1" -> pairs().flatMap { listOf(it.first, it.second) }.distinct().sorted()
            "2" -> Pocketsphinx.languages()
            else -> emptyList()
        }
        StandIns.json(exchange, 200, StandIns.languageList(codes, Locale.ENGLISH))
    }

    /** POST /v1/translate, signed with sha256(app_key + timestamp + nonce + secret). */
    fun translate(exchange: HttpExchange) {
        val body = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        if (body.optString("app_key") != appKey) return StandIns.reply(exchange, 401, "unknown app key")
        val signed = "$appKey${body.optLong("timestamp")}${body.optString("nonce")}$secret"
        if (body.optString("sig") != sha256(signed.toByteArray())) return StandIns.reply(exchange, 401, "bad sig")
        val to = body.optString("to")
        val pairs = pairs()
        val from = body.optString("from").ifEmpty {
            pairs.filter { it.second == to }.singleOrNull()?.first
                ?: return StandIns.reply(exchange, 400, "cannot tell the source language for $to")
        }
        if ((from to to) !in pairs) return StandIns.reply(exchange, 404, "no translation from $from to $to")
        val texts = body.optJSONArray("texts") ?: JSONArray()
        val translated = JSONArray(List(texts.length()) { Apertium.translate(texts.optString(it), from, to) })
        StandIns.json(exchange, 200, JSONObject().put("code", 0).put("message", "ok")
            .put("data", JSONObject().put("from", from).put("texts", translated)))
    }

    /**
     * GET /v1/language_list/text/translate: an item for each language of each zip in the package
     * folder. A V5 package (a zip holding config.json) gives its languages with reuse 1 and
     * version 5; another zip, named like en_fr.zip, gives its code that isn't en, reuse 0.
     */
    fun packageMap(exchange: HttpExchange) {
        val data = JSONArray()
        packages.listFiles { file -> file.name.endsWith(".zip") }.orEmpty().sortedBy { it.name }.forEach { zip ->
            val config = ZipFile(zip).use { file ->
                file.getEntry("config.json")?.let { file.getInputStream(it).readBytes().toString(Charsets.UTF_8) }
            }
            val checksum = sha256(zip.readBytes())
            val codes = if (config != null) {
                val languages = JSONObject(config).getJSONArray("supported_languages")
                List(languages.length()) { languages.getJSONArray(it).getString(0) }
            } else {
                listOfNotNull(zip.nameWithoutExtension.split('_').firstOrNull { it != "en" })
            }
            codes.forEach { code ->
                val translate = JSONObject().put("code", code).put("url", FILES_BASE + zip.name)
                    .put("checksum", checksum).put("version", if (config != null) 5 else 1).put("reuse", if (config != null) 1 else 0)
                data.put(JSONObject().put("code", code).put("translate", translate))
            }
        }
        StandIns.json(exchange, 200, JSONObject().put("code", MAP_OK).put("message", "").put("data", data))
    }

    /** GET /offline_translate/NAME: the zip from the package folder, or 404. */
    fun packageFile(exchange: HttpExchange) {
        val file = File(packages, exchange.requestURI.path.substringAfterLast('/'))
        if (!file.isFile) return StandIns.reply(exchange, 404, "no package ${file.name}")
        exchange.responseHeaders.add("Content-Type", "application/zip")
        exchange.sendResponseHeaders(200, file.length())
        exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
    }
}
