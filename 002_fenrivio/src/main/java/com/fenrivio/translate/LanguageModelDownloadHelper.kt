/*
 * Downloads offline translation model archives, unpacks them into a model directory and records
 * what was installed in preferences through SPUtil. A shared, mutable map from language code to
 * archive URL drives everything: downloadLanguageMode looks up the URL, and isFileDownloaded
 * decides from the URL's query parameters and the stored values whether work is needed. The
 * download then streams to a temporary zip, stores either a checksum or a version, extracts, and
 * reports through DownloadListener. Both methods resolve the same model directory, so the two must
 * stay in step.
 */
package com.fenrivio.translate

import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import com.fenrivio.tools.SPUtil
import com.fenrivio.tools.getFileNameFromUrl
import com.fenrivio.tools.getParamsFromUrl
import com.fenrivio.tools.log
import com.fenrivio.tools.safeToInt
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream

/**
 * Each instance is bound to one listener, and every outcome of every download started through it
 * goes to that listener.
 */
@Keep
class LanguageModelDownloadHelper(private val context: Context, private val listener: DownloadListener) {

    companion object {
        private const val TAG = "LangDownloadHelper"

        /**
         * Any exception thrown while building or enqueuing the request is logged and swallowed.
         * Failures that happen later, after the call has been enqueued, surface only inside the
         * callback.
         */
        @JvmStatic
        internal fun fetchLanguageModeMap() {
            try {
                fetchLanguageModeMapImpl()
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, "fetchLanguageModeMap exception", e)
            }
        }

        /**
         * Returns right after enqueueing. Until the asynchronous response arrives, readers of
         * languageModeMap see the built-in entries.
         */
        private fun fetchLanguageModeMapImpl() {
            // A new client is built for each call, so connections are not pooled between this
            // fetch and the model downloads.
            val client = OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .build()
            // The query string is fixed. The same request is sent no matter which build or
            // language is running.
            val url = "$URL?to=en&package_name=com.fenrivio&version_code=4&version_name=3.0.0"
            val request = Request.Builder().url(url).build()
            // The answer is read into languageModeMap.
            client.newCall(request).enqueue(FetchLanguageModeMapCallback())
        }

        /**
         * Seconds, applied to both connect and read timeouts by every client built here.
         */
        const val TIME_OUT = 30L
        /**
         * Name of the subdirectory under noBackupFilesDir that is used when OfflineTranslateHelper
         * gives no custom module directory.
         */
        const val LANGUAGE_MODE_PATH = "com.google.mlkit.translate.models"
        /**
         * Each download is written to this name behind a random prefix of its own, so concurrent
         * downloads into the same directory do not overwrite each other.
         */
        const val FILE_NAME = "language_model.zip"
        private const val URL = "https://api.lang-service.example/v1/language_list/text/translate"
        private const val URL_DEBUG =
            "https://test.lang-service.example/v1/language_list/text/translate"

        /**
         * Keys are language codes and values are zip URLs. Several codes may point at one URL,
         * which is why the reuse branch collects keys by value. Because the map is a plain HashMap
         * that gets modified, it has no synchronization of its own.
         */
        internal val languageModeMap: MutableMap<String, String> = hashMapOf(
            "af" to "https://files.lang-models.example/offline_translate/af_en.zip",
            "ar" to "https://files.lang-models.example/offline_translate/ar_en.zip",
            "be" to "https://files.lang-models.example/offline_translate/be_en.zip",
            "bg" to "https://files.lang-models.example/offline_translate/bg_en.zip",
            "bn" to "https://files.lang-models.example/offline_translate/bn_en.zip",
            "ca" to "https://files.lang-models.example/offline_translate/ca_en.zip",
            "cs" to "https://files.lang-models.example/offline_translate/cs_en.zip",
            "cy" to "https://files.lang-models.example/offline_translate/cy_en.zip",
            "da" to "https://files.lang-models.example/offline_translate/da_en.zip",
            "de" to "https://files.lang-models.example/offline_translate/de_en.zip",
            "el" to "https://files.lang-models.example/offline_translate/el_en.zip",
            "eo" to "https://files.lang-models.example/offline_translate/en_eo.zip",
            "es" to "https://files.lang-models.example/offline_translate/en_es.zip",
            "et" to "https://files.lang-models.example/offline_translate/en_et.zip",
            "fa" to "https://files.lang-models.example/offline_translate/en_fa.zip",
            "fi" to "https://files.lang-models.example/offline_translate/en_fi.zip",
            "fr" to "https://files.lang-models.example/offline_translate/en_fr.zip",
            "ga" to "https://files.lang-models.example/offline_translate/en_ga.zip",
            "gl" to "https://files.lang-models.example/offline_translate/en_gl.zip",
            "gu" to "https://files.lang-models.example/offline_translate/en_gu.zip",
            "he" to "https://files.lang-models.example/offline_translate/en_iw.zip",
            "hi" to "https://files.lang-models.example/offline_translate/en_hi.zip",
            "hr" to "https://files.lang-models.example/offline_translate/en_hr.zip",
            "ht" to "https://files.lang-models.example/offline_translate/en_ht.zip",
            "hu" to "https://files.lang-models.example/offline_translate/en_hu.zip",
            "id" to "https://files.lang-models.example/offline_translate/en_id.zip",
            "is" to "https://files.lang-models.example/offline_translate/en_is.zip",
            "it" to "https://files.lang-models.example/offline_translate/en_it.zip",
            "ja" to "https://files.lang-models.example/offline_translate/en_ja.zip",
            "ka" to "https://files.lang-models.example/offline_translate/en_ka.zip",
            "kn" to "https://files.lang-models.example/offline_translate/en_kn.zip",
            "ko" to "https://files.lang-models.example/offline_translate/en_ko.zip",
            "lt" to "https://files.lang-models.example/offline_translate/en_lt.zip",
            "lv" to "https://files.lang-models.example/offline_translate/en_lv.zip",
            "mk" to "https://files.lang-models.example/offline_translate/en_mk.zip",
            "mr" to "https://files.lang-models.example/offline_translate/en_mr.zip",
            "ms" to "https://files.lang-models.example/offline_translate/en_ms.zip",
            "mt" to "https://files.lang-models.example/offline_translate/en_mt.zip",
            "nl" to "https://files.lang-models.example/offline_translate/en_nl.zip",
            "no" to "https://files.lang-models.example/offline_translate/en_no.zip",
            "pl" to "https://files.lang-models.example/offline_translate/en_pl.zip",
            "pt" to "https://files.lang-models.example/offline_translate/en_pt.zip",
            "ro" to "https://files.lang-models.example/offline_translate/en_ro.zip",
            "ru" to "https://files.lang-models.example/offline_translate/en_ru.zip",
            "sk" to "https://files.lang-models.example/offline_translate/en_sk.zip",
            "sl" to "https://files.lang-models.example/offline_translate/en_sl.zip",
            "sq" to "https://files.lang-models.example/offline_translate/en_sq.zip",
            "sv" to "https://files.lang-models.example/offline_translate/en_sv.zip",
            "sw" to "https://files.lang-models.example/offline_translate/en_sw.zip",
            "ta" to "https://files.lang-models.example/offline_translate/en_ta.zip",
            "te" to "https://files.lang-models.example/offline_translate/en_te.zip",
            "th" to "https://files.lang-models.example/offline_translate/en_th.zip",
            "tl" to "https://files.lang-models.example/offline_translate/en_tl.zip",
            "tr" to "https://files.lang-models.example/offline_translate/en_tr.zip",
            "uk" to "https://files.lang-models.example/offline_translate/en_uk.zip",
            "ur" to "https://files.lang-models.example/offline_translate/en_ur.zip",
            "vi" to "https://files.lang-models.example/offline_translate/en_vi.zip",
            "zh" to "https://files.lang-models.example/offline_translate/en_zh.zip",
        )
    }

    /**
     * Early failures and cache hits are reported on the caller's thread. Everything after the
     * request is enqueued is reported on an OkHttp callback thread.
     */
    interface DownloadListener {
        fun onStartDownload(url: String)
        fun onProgressUpdate(percentage: Int, url: String)
        fun onDownloadComplete(url: String)
        fun onError(e: Exception, url: String)
    }

    /**
     * Must not run on the main thread, because isFileDownloaded checks the file system and reads
     * preferences before anything is enqueued.
     */
    @WorkerThread
    fun downloadLanguageMode(languageCode: String) {
        // An unknown code gives an empty URL, which is reported to onError as it is.
        val url = languageModeMap[languageCode] ?: ""

        if (url.isEmpty()) {
            listener.onError(Exception("Can't find download url"), url)
            return
        }

        // A cache hit skips onStartDownload and reports completion at once.
        if (isFileDownloaded(url)) {
            listener.onDownloadComplete(url)
            return
        }

        val client = OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .build()
        val request = Request.Builder()
            .url(url)
            .build()

        // Called before the request is enqueued, so onStartDownload always comes before any
        // progress, completion or error for this URL.
        listener.onStartDownload(url)

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.onError(e, url)
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is not read, so the response is closed here to release its connection.
                if (!response.isSuccessful) {
                    response.close()
                    listener.onError(IOException("Unexpected code $response"), url)
                    return
                }

                // This var may later be repointed to a per-archive subdirectory, which then
                // becomes the extraction target.
                var modelDir =
                    OfflineTranslateHelper.instance.getCustomModuleDir() ?: File(
                        context.noBackupFilesDir, LANGUAGE_MODE_PATH
                    )
                if (!modelDir.exists()) {
                    modelDir.mkdirs()
                }

                // Example name: "<uuid>_language_model.zip" inside modelDir.
                val file = File(modelDir, "${UUID.randomUUID()}_$FILE_NAME")
                var inputStream: InputStream? = null
                var outputStream: FileOutputStream? = null

                try {
                    inputStream = response.body?.byteStream()
                    outputStream = FileOutputStream(file)

                    val buffer = ByteArray(2048)
                    var bytesRead: Int
                    var totalBytesRead: Long = 0
                    // contentLength() returns -1 when the server does not send a length. In that
                    // case the check below suppresses progress updates.
                    val totalLength = response.body?.contentLength() ?: 0L

                    // With a null body the whole block is skipped. Neither complete nor error is
                    // reported.
                    inputStream?.let { stream ->
                        while (stream.read(buffer).also { bytesRead = it } != -1) {
                            outputStream.write(buffer, 0, bytesRead)
                            totalBytesRead += bytesRead

                            if (totalLength > 0) {
                                // The Long arithmetic keeps large byte counts from overflowing.
                                // Example: 1,024 of 4,096 bytes gives 1024*100/4096 = 25.
                                val progress = (totalBytesRead * 100 / totalLength).toInt()
                                listener.onProgressUpdate(progress, url)
                            }
                        }
                        outputStream.flush()

                        // A missing or non-numeric "reuse" parameter goes through safeToInt. Any
                        // value other than 1 falls to the version branch.
                        val reuse = getParamsFromUrl(url, "reuse").safeToInt()
                        if (reuse == 1) {
                            val checksum = getParamsFromUrl(url, "checksum")
                            "新版离线包 checksum:$checksum".log("lbx_$TAG")
                            // The checksum is stored under the full URL, which matches the key
                            // that isFileDownloaded reads back.
                            SPUtil.saveCheckSum(context, url, checksum)
                            val fileName = getFileNameFromUrl(url) ?: ""

                            // Extraction goes into a subdirectory named after the archive file, so
                            // archives in reuse mode do not mix their contents.
                            val targetDirectory = File(
                               modelDir, fileName
                            )
                            if (!targetDirectory.exists()) {
                                targetDirectory.mkdirs()
                            }
                            modelDir = targetDirectory
                            // Lists every language code that maps to this exact URL. For example,
                            // two codes sharing one archive both end up in langList.
                            val langList = languageModeMap.filterValues { it == url }.keys.toList()

                            "${targetDirectory.name} 支持的语言：$langList".log("lbx_$TAG")
                            // Stored under the subdirectory name, so the languages can be looked
                            // up from the directory that holds them.
                            SPUtil.saveSupportLanguages( context, targetDirectory.name, langList)
                        } else {

                            val key = getFileNameFromUrl(url)
                            // A missing or invalid "version" becomes 1. It is stored under the
                            // archive file name, which is the key isFileDownloaded uses in its
                            // version branch.
                            val version = getParamsFromUrl(url, "version").safeToInt(1)
                            "新版离线包 key:$key version:$version".log("lbx_$TAG")
                            SPUtil.saveLanguageVersion(context, key, version)
                        }

                        // 解压下载的文件
                        unzipFile(file, modelDir)

                        // Reached only after extraction returns without throwing. An IOException
                        // from unzipFile jumps to the catch below instead.
                        listener.onDownloadComplete(url)
                    }
                } catch (e: Exception) {
                    // Catches stream, file and extraction errors. The preference writes made
                    // before the failure are not rolled back.
                    listener.onError(e, url)

                } finally {
                    inputStream?.close()
                    outputStream?.close()
                    // The zip is deleted after onDownloadComplete or onError returns.
                    file.delete()
                }
            }
        })
    }

    /**
     * 检查文件是否已下载
     */
    private fun isFileDownloaded(url: String): Boolean {
        // Must resolve the same directory as the download callback does, or a completed download
        // would never be recognized.
        val directory =
            OfflineTranslateHelper.instance.getCustomModuleDir() ?: File(
                context.noBackupFilesDir, LANGUAGE_MODE_PATH
            )

        val folderPath = directory.absolutePath
        // The path checked is modelDir/<archive file name>. In reuse mode that is the extraction
        // subdirectory.
        val fileName = getFileNameFromUrl(url)?:""
        val filePath = "$folderPath/$fileName"
        val file = File(filePath)

        var hasNew: Boolean
        val reuse = getParamsFromUrl(url, "reuse").safeToInt()
        val version = getParamsFromUrl(url, "version").safeToInt(1)
        // The checksum branch is taken only when reuse is 1 and version is at least 5. For
        // example, reuse=1 with version=3 falls to the version comparison instead.
        if(reuse == 1 && version >= 5){
            val checksum = getParamsFromUrl(url, "checksum")
            val saveCheckSum = SPUtil.getCheckSum(context, url)
            // Any mismatch, including no stored checksum at all, counts as a newer package.
            hasNew = checksum != saveCheckSum

            "新版离线包 hasNew:$hasNew  file.exists():${file.exists()}".log("lbx_$TAG")
        }else{
            val saveVersion = SPUtil.getLanguageVersion(context, fileName)
            "旧版离线包 version:$version saveVersion:$saveVersion".log("lbx_$TAG")
            // Example: the URL says version 3 and version 2 is stored, so hasNew is true and a
            // download is needed.
            hasNew = version > saveVersion
        }
        if (!hasNew && file.exists() && file.length() > 0) {
            // Counts as installed only if the path holds more than two entries. With exactly two,
            // or when listFiles returns null because the path is not a directory, the download
            // runs again.
            return (file.listFiles()?.size?:0) > 2
        }
        return false
    }

    /**
     * 解压下载的文件
     */
    @Throws(IOException::class)
    private fun unzipFile(zipFile: File, targetDirectory: File) {
        "unzipFile ${zipFile.absolutePath} -> $targetDirectory".log("lbx_$TAG")

        // use closes the zip stream even when an exception is thrown midway, so the caller's
        // finally can delete the file.
        ZipInputStream(FileInputStream(zipFile)).use { zipInputStream ->
            var zipEntry = zipInputStream.nextEntry
            val buffer = ByteArray(1024)

            while (zipEntry != null) {
                // Entry names may contain subpaths, which resolve relative to targetDirectory. The
                // check below rejects any that escape it.
                val newFile = File(targetDirectory, zipEntry.name)
                // Reject entries that would resolve outside the target directory
                if (!newFile.canonicalPath.startsWith(targetDirectory.canonicalPath + File.separator)) {
                    throw IOException("Entry is outside of the target dir: ${zipEntry.name}")
                }

                // An existing directory is accepted. The mkdirs failure is treated as an error
                // only when the path is still not a directory.
                if (zipEntry.isDirectory) {
                    if (!newFile.isDirectory && !newFile.mkdirs()) {
                        throw IOException("Failed to create directory ${newFile.absolutePath}")
                    }
                } else {
                    // The parent directory is created first, because a file entry may arrive
                    // before any directory entry for its path.
                    val parent = newFile.parentFile
                    if (!parent.isDirectory && !parent.mkdirs()) {
                        throw IOException("Failed to create directory ${parent.absolutePath}")
                    }

                    // Opening a FileOutputStream truncates any existing file with the same name,
                    // so a re-download overwrites the earlier extraction file by file.
                    FileOutputStream(newFile).use { fileOutputStream ->
                        var length: Int
                        // For the current entry, read returns -1 at its end. The loop stops there
                        // and leaves the stream ready for the next nextEntry call.
                        while (zipInputStream.read(buffer).also { length = it } > 0) {
                            fileOutputStream.write(buffer, 0, length)
                        }
                    }
                }
                // Advancing to the next entry also closes the current one. A null return ends the
                // loop.
                zipEntry = zipInputStream.nextEntry
            }
        }
    }
}
