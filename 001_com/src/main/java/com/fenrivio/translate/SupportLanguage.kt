/*
 * Fetches the languages supported for speech to text with a blocking GET, passing language as a
 * query parameter, and returns the reply body unparsed.
 */
package com.fenrivio.translate

import com.fenrivio.translate.core.buildOkHttpClient
import com.fenrivio.translate.core.log
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/**
 * 获取支持语音转文字的语言列表
 * 每次调用都会发送http请求去服务器拉取数据，并不会缓存
 */
class SupportLanguage {

    fun requestSpeechToTextLanguage(language: String = "en"): String {
        val path = "https://api.speech-service.example/v1/speech-lang-list?language=$language"
        val url = path.toHttpUrl()
        // A new client is built on every call, so no connection pool is reused between requests.
        val okHttpClient = buildOkHttpClient()
        //构建请求对象Request，若要进行POST请求，则需构建RequestBody对象
        val request = Request.Builder()
            .url(url)
            //设置请求方式
            .get()
            .build()

        //同步处理
        val response = okHttpClient.newCall(request).execute()
        // string() reads the whole body and closes it, so it can be read only once.
        val body = response.body?.string()
        log("body==$body")
        // A 2xx reply with a null body also throws, and the message holds only the HTTP reason
        // phrase.
        if (response.isSuccessful && body!=null) {
            return body
        } else {
            throw Exception(response.message)
        }
    }

}
