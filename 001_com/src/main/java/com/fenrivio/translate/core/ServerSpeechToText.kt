/*
 * Sends one audio clip for recognition. recognizeBytes gets a JSON body from createRequestContent,
 * POSTs it to BASE_URL plus PATHS, and returns the reply text. The call is synchronous, so it must
 * run off any thread that cannot block.
 */
package com.fenrivio.translate.core

import com.fenrivio.translate.longrecognize.SpeechConfig
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class ServerSpeechToText {


    fun recognizeBytes(appKey:String, base64Content: String,languageCode: String,encoding: String = SpeechConfig.LINEAR16,
                       sampleRateHertz: Int = SpeechConfig.SAMPLE_RATE_16000Hz, enableWordTimeOffsets: Boolean = true
    )
    : String {
        // createRequestContent takes encoding and rate before languageCode, so the order here
        // differs from recognizeBytes.
        val content = createRequestContent(appKey, base64Content,encoding,sampleRateHertz,languageCode,enableWordTimeOffsets)
        val contentType = "application/json; charset=utf-8".toMediaType()
        val requestBody = content.toRequestBody(contentType)
        val url = "$BASE_URL$PATHS".toHttpUrl()
        val okHttpClient = buildOkHttpClient()
        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()
        val response = okHttpClient.newCall(request).execute()
        val body = response.body?.string()
        log("body==$body")
        // A successful status with a null body still throws, and the exception carries the reason
        // phrase, not the body.
        return if (response.isSuccessful && body!=null) {
            body
        } else {
            throw Exception(response.message)
        }
    }




    /**
     * Values are interpolated verbatim into the template, so each must already be valid inside a
     * JSON string, which base64 text is.
     */
    private fun createRequestContent(appKey: String, base64Content: String,encoding: String = SpeechConfig.LINEAR16,
                                     sampleRateHertz: Int = SpeechConfig.SAMPLE_RATE_16000Hz,languageCode: String,enableWordTimeOffsets:Boolean): String {
        // Whole seconds since the epoch; for example, 1700000000123 ms becomes 1700000000.
        val timestamp = System.currentTimeMillis()/1000
        val nonce = "abcd"
        val sig = "abcdef"
        // trimIndent strips the common leading whitespace. The mixed tab and space indent left
        // behind does not affect the JSON.
        return """
{
	"app_key": "$appKey",
	"config": {
		"encoding": "$encoding",
		"sampleRateHertz": $sampleRateHertz,
		"languageCode": "$languageCode",
        "enableWordTimeOffsets":$enableWordTimeOffsets
	},
	"data": "$base64Content",
	"timestamp": $timestamp,
	"nonce": "$nonce",
	"sig": "$sig"
}
""".trimIndent()
    }
}
