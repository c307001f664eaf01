/*
 * Parses an OkHttp server reply into LanguageModelDownloadHelper.languageModeMap, which maps a
 * language key to a model URL with checksum, version and reuse added by appendParametersToUrl.
 * Network failures are ignored, and any exception while reading or parsing the body is swallowed
 * by runCatching, so the map keeps whatever entries it already had.
 */
package com.fenrivio.translate

import com.fenrivio.tools.appendParametersToUrl
import com.fenrivio.tools.log
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

class FetchLanguageModeMapCallback : Callback {
    override fun onFailure(call: Call, e: IOException) {
    }

    override fun onResponse(call: Call, response: Response) {
        runCatching {
            val body = response.body?.string() ?: ""
            val jsonObject = JSONObject(body)
            val code = jsonObject.optInt("code")
            // Only a reply whose code is 1000 updates the map; this return leaves onResponse
            // itself, so the success log is skipped too.
            if (code != 1000) return
            val data = jsonObject.optJSONArray("data") ?: return
            for (i in 0 until data.length()) {
                val item = data.optJSONObject(i) ?: continue
                val translate = item.optJSONObject("translate") ?: continue
                // An item without a translate object is skipped, and an empty inner code falls
                // back to the outer code.
                var key = translate.optString("code")
                if (key.isEmpty()) {
                    // 如果res["code"]的值为空,从外层获取code字段的值为新的key
                    key = item.optString("code")
                }
                val url = translate.optString("url")
                val checksum = translate.optString("checksum")
                val version = translate.optString("version")
                val reuse = translate.optInt("reuse")

                val newUrl = appendParametersToUrl(url,
                    mapOf(
                        "checksum" to checksum,
                        "version" to version,
                        "reuse" to "$reuse"
                    )
                )
                // A later item with the same key overwrites an earlier one, and a null result from
                // appendParametersToUrl is stored as an empty string.
                LanguageModelDownloadHelper.languageModeMap[key] = newUrl ?: ""
            }
            "fetch success".log("lbx_LangDownloadHelper")
        }
    }
}
