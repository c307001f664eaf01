/*
 * Fetches a language list for one of four service types with a blocking HTTP GET, and turns the
 * JSON reply into a HiLanguageListBean. list builds the URL from the type's index, configures the
 * connection and hands the response stream to readInputStream. readInputStream reads the code,
 * message and data array, and maps each element through toHiLanguageBean. Any failure comes back
 * as a bean carrying ERROR_CODE_EXCEPTION rather than as a throw, so callers check code instead of
 * catching.
 */
package com.fenrivio.translate

import android.util.Log
import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.Serializable
import org.json.JSONObject

class HiLanguage {
    /**
     * The index is appended to the query URL, so OCR requests a URL ending in type=4.
     */
    enum class Type(val index: Int) {
        TEXT(1),
        SPEECH2TEXT(2),
        TEXT2SPEECH(3),
        OCR(4)
    }
    /**
     * 语言列表，不会特别大的，阻塞获取
     * 需要在线程中调用
     */
    @WorkerThread
    fun list(type: Type = Type.TEXT): HiLanguageListBean {
        try {
            val url = URL("$BASE_URL_RELEASE${type.index}")
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = REQUEST_METHOD
            conn.setRequestProperty("content-type", CONTENT_TYPE)
            // The timeouts are read from the mutable companion fields on every call, so changing
            // them affects only later requests.
            conn.connectTimeout = CONNECT_TIME_OUT_MS
            conn.readTimeout = READ_TIME_OUT_MS
            conn.defaultUseCaches = true
            conn.doOutput = false
            // Reading inputStream is what sends the request; on an error status it throws. The
            // stream is closed and the connection dropped either way.
            val result = try {
                conn.inputStream.use { readInputStream(it) }
            } finally {
                conn.disconnect()
            }
            return result
        } catch (e: Exception) {
            e.printStackTrace()
            return HiLanguageListBean(ERROR_CODE_EXCEPTION, e.message)
        }
    }
    private fun readInputStream(ins: InputStream): HiLanguageListBean {
        val jsonStr = String(ins.readBytes(), Charsets.UTF_8)
        Log.v("FenriVio", "language list:$jsonStr")
        val jsonObj = JSONObject(jsonStr)
        // A reply without a code key gets ERROR_CODE_NO_CODE (-1), and a missing message becomes
        // an empty string.
        val code = if (jsonObj.has("code")) jsonObj.optInt("code") else ERROR_CODE_NO_CODE
        val msg = if (jsonObj.has("message")) jsonObj.optString("message") else ""
        val dataArray = if (jsonObj.has("data")) jsonObj.optJSONArray("data") else null
        // With no data array the list stays null, which keeps "no data" distinct from an empty
        // list.
        if (dataArray == null) {
            return HiLanguageListBean(code, msg)
        }
        val size = dataArray.length()
        val list = ArrayList<HiLanguageBean>()
        for (i in 0 until size) {
            // Elements that are not objects, and entries the mapper rejects, are skipped, so the
            // list can be shorter than the array.
            dataArray.optJSONObject(i)?.toHiLanguageBean()?.let {
                list.add(it)
            }
        }
        return HiLanguageListBean(code, msg, list)
    }

    /*
     {
      "code": 0,
      "message": "",
      "data": [
        {
          "code": "zh-CN",
          "name": "中文(普通话，简体)"
        },
        {
          "code": "en-US",
          "name": "English(美国)"
        }
       ]
     }
     */
    @Serializable
    @Keep
    data class HiLanguageListBean(
        val code: Int,
        val message: String? = null,
        val list: List<HiLanguageBean>? = null
    ): java.io.Serializable

    @Serializable
    @Keep
    data class HiLanguageBean(
        var code: String,
        var name: String?
    ) : java.io.Serializable {
        override fun toString(): String {
            // Code en-US with name English renders as English(en-US).
            return "$name($code)"
        }
    }

    companion object {
        internal const val BASE_URL_RELEASE = "https://api.translasion.com/v1/language_list?type="
        private const val REQUEST_METHOD = "GET"
        private const val CONTENT_TYPE= "application/json"
        var CONNECT_TIME_OUT_MS = 6000  //建立连接6秒超时
        var READ_TIME_OUT_MS = 8000  //读数据8秒超时
        const val ERROR_CODE_NO_CODE = -1  //error返回结果中不含有code
        const val ERROR_CODE_EXCEPTION = -2 //http请求异常
    }
}
