/*
 * Translates text offline by one of three routes and manages the ML Kit models behind them. A
 * request first asks TranslateV5Manager for a model file; if there is one the shared V5 engine
 * translates, otherwise a two-hop fix table through English is tried, and only when that gives
 * nothing is an ML Kit Translator used. Translators are cached per language pair in clientMap, and
 * running counts their active translations; both change only under the clientMap lock, so an
 * evicted translator is closed at eviction or when its last translation ends. Downloads and
 * download checks go through RemoteModelManager and answer through callbacks.
 */
package com.fenrivio.translate.offline

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.annotation.WorkerThread
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.common.sdkinternal.model.ModelFileHelper
import com.google.mlkit.nl.translate.TranslateLanguage
import com.google.mlkit.nl.translate.TranslateRemoteModel
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.Translator
import com.google.mlkit.nl.translate.TranslatorOptions
import com.fenrivio.translate.LanguageModelDownloadHelper
import com.fenrivio.translate.OfflineTranslateHelper
import com.fenrivio.translate.offline.cases.FixModuleCase
import com.fenrivio.translate_v5.TranslateV5Manager
import java.io.File
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * DBG turns on the detailed logs; count bounds the translator cache, where 0 and 1 both leave room
 * for a single translator.
 */
class OfflineTranslate(private val DBG:Boolean = false,
                       private val count:Int = 0) : IOfflineTranslate {

    companion object {
        private const val TAG = "OfflineTranslate"
    }

    //缓存map
    private val clientMap: ConcurrentHashMap<String, Translator> = ConcurrentHashMap()

    /**
     * Translations under way per translator, guarded by clientMap: an evicted translator is closed
     * when its last translation ends.
     */
    private val running = IdentityHashMap<Translator, Int>()

    /**
     * Built on first use with the same debug flag; only the non-V5 route reaches it.
     */
    private val mFixModuleCase by lazy {
        FixModuleCase(DBG)
    }

    /**
     * Null until setCustomModuleDir accepts a directory.
     */
    private var customModuleDir: File? = null

    /**
     * 下载翻译模块
     * @param paramDownload
     * @param callback
     */
    @WorkerThread
    override fun downloadMode(paramDownload: ParamDownload, callback: IDownloadCallback?) {
        // Exceptions thrown while setting up the download, such as LanguageTagErrorException for
        // an unknown tag, become downloadFailed with the message, or "-1" if there is none;
        // failures of the download itself arrive later through downloadModeImpl's listeners.
        try {
            downloadModeImpl(paramDownload.languageTag, paramDownload.requireWifi, paramDownload.requireCharging, callback)
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.downloadFailed(paramDownload.languageTag, e.message ?: "-1")
        }
    }

    /**
     * 翻译
     * @param context
     * @param paramTranslateText
     * @param callback
     */
    override fun translate(
        context: Context,
        paramTranslateText: ParamTranslateText,
        callback: ITranslateCallback?
    ) {
        try {
            val fromLanguageCode = paramTranslateText.fromLanguageCode
            val toLanguageCode = paramTranslateText.toLanguageCode
            if (DBG) {
                Log.e(TAG, "translate start, $fromLanguageCode ->. $toLanguageCode")
            }
            //先判断V5模型是否存在
            val file = TranslateV5Manager.getMode(context, fromLanguageCode, toLanguageCode)
            // A file for this pair selects the V5 engine; null falls back to the fix table and ML
            // Kit.
            if (file == null) {
                //没有V5模型文件，直接翻译
                translate(paramTranslateText.text, fromLanguageCode, toLanguageCode, callback)
            } else {
                //有V5模型，使用V5翻译
                translateV5(paramTranslateText.text, fromLanguageCode, toLanguageCode, file, callback)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (DBG) {
                Log.e(TAG, "translate exception", e)
            }
            // Only exceptions thrown synchronously land here, reported with "-2" when they have no
            // message; ML Kit failures arrive through the listeners in the private translate.
            callback?.translateFailed(paramTranslateText.text, e.message ?: "-2")
        }
    }

    /**
     * 获取支持的语言
     * @return
     */
    override fun allLanguageTags(): List<String> {
        return TranslateLanguage.getAllLanguages()
    }

    /**
     * Unlike downloadMode, an unknown tag is thrown to the caller instead of going to the
     * callback; a valid tag gets an asynchronous true or false.
     */
    override fun isDownloadedMode(paramModel: ParamModel, callback: IDownloadStatusCallback?) {
        val languageTag = TranslateLanguage.fromLanguageTag(paramModel.languageTag)
        if (languageTag == null) {
            val logInfo = "error languageTag:${paramModel.languageTag}"
            Log.e(TAG, logInfo)
            throw LanguageTagErrorException(logInfo)
        }
        val mode: TranslateRemoteModel = TranslateRemoteModel.Builder(languageTag).build()
        RemoteModelManager
            .getInstance().isModelDownloaded(mode)
            .addOnSuccessListener { result: Boolean ->
                callback?.onSuccess(result)
            }
            .addOnFailureListener { e ->
                callback?.onFailure(e)
            }
    }

    override fun destroy() {
        // Clearing running first makes later release calls return early, so they do not close
        // translators this loop closes; a close that throws is logged and the loop goes on.
        try {
            // Translations still running no longer close their translators; this loop closes them.
            synchronized(clientMap) { running.clear() }
            for ((_, value) in clientMap) {
                try {
                    value.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            clientMap.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fails unless the application context is an OfflineApplication and the file is, or can be
     * made, a directory with a non-empty name. The whole File is kept for getCustomModuleDir, but
     * only its last segment goes to setCustomModuleSubDir: /data/models/mydir passes "mydir".
     */
    override fun setCustomModuleDir(context: Context, file: File?): Boolean {
        val application = context.applicationContext
        if (application !is OfflineApplication) {
            Log.e(TAG, "setCustomModuleDir, application is not OfflineApplication")
            return false
        }
        if (file == null) {
            return false
        }
        if (!file.exists() && !file.mkdirs()) {
            Log.e(TAG, "setCustomModuleDir, file is not exists:${file.absolutePath}")
            return false
        }
        if (!file.isDirectory) {
            Log.e(TAG, "setCustomModuleDir, file is not directory:${file.absolutePath}")
            return false
        }
        val dirName = file.name
        if (dirName.isEmpty()) {
            Log.e(TAG, "setCustomModuleDir, moduleDirName is Empty :${dirName}")
            return false
        }
        customModuleDir = file
        setCustomModuleSubDir(dirName)
        Log.i(TAG, "setCustomModuleDir success, custom module dir:${file.absolutePath}")
        return true
    }

    override fun getCustomModuleDir(): File? {
        val moduleDir = customModuleDir ?: return null
        Log.i(TAG, "getCustomModuleDir success, custom dir:${moduleDir.absolutePath}.")
        return moduleDir
    }

    /**
     * The root is the helper's custom directory if set, else LANGUAGE_MODE_PATH under
     * noBackupFilesDir. For "en" to "zh" it tries en_zh, then zh_en, and returns null if neither
     * exists; only existence is checked.
     */
    override fun getModuleDir(context: Context, fromCode: String, toCode: String): File? {
        //出现from-to也可能是to-from的情况，这里先兼容
        val defaultRootFilesDir = OfflineTranslateHelper.instance.getCustomModuleDir() ?: File(
            context.noBackupFilesDir, LanguageModelDownloadHelper.LANGUAGE_MODE_PATH)
        val folderPath = defaultRootFilesDir.absolutePath
        if (DBG) {
            Log.v(TAG, "fromCode:${fromCode}, toCode:${toCode}")
            Log.v(TAG, "folderPath:${folderPath}")
        }
        val fromFolder = File(defaultRootFilesDir, fromCode + "_" + toCode)
        if (fromFolder.exists()) {
            if (DBG) {
                Log.v(TAG, "folderPath:${fromFolder.absolutePath}")
            }
            return fromFolder
        }
        val reversedFolder = File(defaultRootFilesDir, toCode + "_" + fromCode)
        if (reversedFolder.exists()) {
            if (DBG) {
                Log.v(TAG, "folderPath3:${reversedFolder.absolutePath}")
            }
            return reversedFolder
        }

        if(DBG) {
            Log.v(TAG, "folderPath5:null")
        }

        return null
    }

    /**
     * Writes the name into ModelFileHelper's static field zza by reflection after making it
     * accessible; null is ignored and reflection errors are only logged.
     */
    private fun setCustomModuleSubDir(customDir: String?) {
        //更改模型的子目录
        try {
            if (customDir != null) {
                Log.i(
                    TAG,
                    "Updated zza value: " + ModelFileHelper.zza
                )
                val modelFileHelperClass =
                    Class.forName("com.google.mlkit.common.sdkinternal.model.ModelFileHelper")
                val zzaField = modelFileHelperClass.getDeclaredField("zza")
                zzaField.isAccessible = true
                zzaField[null] = customDir
                Log.e(
                    TAG,
                    "Updated zza value: " + zzaField[null] + ", zza:" + ModelFileHelper.zza
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The fix table runs in two hops, source to English then English to target; a null from either
     * hop sends the text to ML Kit.
     */
    private fun translate(text: String, fromCode: String, toCode: String, callback: ITranslateCallback? = null) {
        //优先使用修复逻辑，再使用google翻译
        val enFixTxt = mFixModuleCase.translate(text, fromCode, "en")
        val fixText = if (enFixTxt != null) {
            mFixModuleCase.translate(enFixTxt, "en", toCode)
        } else {
            null
        }
        if (fixText != null) {
            if (DBG) {
                Log.i(TAG, "translate success by fix:${text} ->:${fixText}")
            }
            callback?.translateSuccess(text, fixText)
            return
        }
        //构建translate
        val key = fromCode + toCode
        // Lookup, creation, eviction and the count increment share one lock, so release cannot
        // close a translator between being fetched and being counted. The key joins the codes
        // without a separator: "en" and "zh" give "enzh".
        val translator = synchronized(clientMap) {
            var translator = clientMap[key]
            if (translator == null) {
                val option = TranslatorOptions.Builder()
                    .setSourceLanguage(fromCode)
                    .setTargetLanguage(toCode)
                    .build()
                translator = Translation.getClient(option)
                //缓存大小不超过count
                ensureMapSizeLimit(clientMap, (count - 1).coerceAtLeast(0))
                // Room is made before the put with limit count - 1, never below 0: with count 3
                // the map is cut to 2 entries and holds 3 afterwards.
                clientMap[key] = translator
            }
            // Raised on a cache hit as well as for a new client; each raise is matched by one
            // release in the success or failure listener.
            running[translator] = (running[translator] ?: 0) + 1
            translator
        }
        if (DBG) {
            Log.i(TAG, "offline translate $fromCode -> $toCode, txt:$text")
        }
        //谷歌翻译
        translator.translate(text)
            .addOnSuccessListener { translateText ->
                release(translator)
                if (DBG) {
                    Log.i(TAG, "offline translate success:$text ->:$translateText")
                }
                callback?.translateSuccess(text, translateText)
            }
            .addOnFailureListener { exception ->
                release(translator)
                exception.printStackTrace()
                if (DBG) {
                    Log.e(TAG, "offline translate failed.", exception)
                }
                callback?.translateFailed(text, exception.message.toString())
            }
    }

    /**
     * Ends one translation of the translator; once none is left, a translator no longer cached is
     * closed. One that destroy has closed is no longer counted.
     */
    private fun release(translator: Translator) {
        // A translator absent from running, as after destroy, returns at once. Otherwise the count
        // drops by one; at zero its entry goes, and it is closed only if eviction already removed
        // it from clientMap, so a cached one stays open.
        synchronized(clientMap) {
            val left = (running[translator] ?: return) - 1
            if (left > 0) {
                running[translator] = left
            } else {
                running.remove(translator)
                if (!clientMap.containsValue(translator)) translator.close()
            }
        }
    }

    /**
     * Empty text, or codes equal ignoring case such as "EN" and "en", succeed with the input
     * unchanged before the file is checked.
     */
    private fun translateV5(text: String, fromCode: String, toCode: String, file: File?, callback: ITranslateCallback?) {
        if (DBG) {
            Log.d(TAG, "translateV5, $fromCode -> $toCode, text:$text")
        }
        if (text.isEmpty()) {
            callback?.translateSuccess(text, text)
            return
        }
        val fromLower = fromCode.lowercase()
        val toLower = toCode.lowercase()
        if (fromLower == toLower) {
            callback?.translateSuccess(text, text)
            return
        }
        if (file == null || !file.exists()) {
            if (DBG) {
                Log.e(TAG, "translate failed:mode not exits:${file?.absolutePath}")
            }
            callback?.translateFailed(text, "translate failed:mode not exits")
            return
        }
        // The engine is shared through TranslateV5Manager and built only when none exists; later
        // calls reuse it whatever file they pass.
        if (TranslateV5Manager.v5 == null) {
            TranslateV5Manager.createV5(file)
        }
        //先使用v5转换
        val v5TxtResult = TranslateV5Manager.v5?.translate(text, fromCode, toCode, 1)
        // A null result, which also follows when no engine could be built, counts as failure like
        // an empty one.
        if (v5TxtResult.isNullOrEmpty()) {
            if (DBG) {
                Log.e(TAG, "translate failed: result is ${v5TxtResult}")
            }
            callback?.translateFailed(text, "translate failed: result is ${v5TxtResult}")
        } else {
            if (DBG) {
                Log.i(TAG, "translate success: result is ${v5TxtResult}")
            }
            callback?.translateSuccess(text, v5TxtResult)
            if (DBG) {
                Log.i(TAG, "translate done.")
            }
        }

        return
    }

    /**
     * 下载翻译模块
     * @param languageTag 语言标记，例如："en"
     * @param requireWifi 是否需要wifi下载
     * @param requireCharging 设备是否需要充电
     * @param callback 回调
     */
    private fun downloadModeImpl(
        languageTag: String,
        requireWifi: Boolean,
        requireCharging: Boolean,
        callback: IDownloadCallback?,
    ) {
        Log.v(TAG, "start download offline translate mode: $languageTag, requireWifi:$requireWifi, requireCharging:$requireCharging")
        // An unmapped tag throws LanguageTagErrorException, which downloadMode turns into
        // downloadFailed.
        val languageTagIn = TranslateLanguage.fromLanguageTag(languageTag)
        if (languageTagIn == null) {
            val logInfo = "error languageTag:$languageTag"
            Log.e(TAG, logInfo)
            throw LanguageTagErrorException(logInfo)
        }
        val mode: TranslateRemoteModel = TranslateRemoteModel.Builder(languageTagIn).build()
        val conditionsBuilder = DownloadConditions.Builder()
        if (requireWifi) {
            conditionsBuilder.requireWifi()
        }
        // Charging is required only on API 24 and later; below that the flag is ignored.
        if (requireCharging && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            conditionsBuilder.requireCharging()
        }
        RemoteModelManager
            .getInstance()
            .download(mode, conditionsBuilder.build())
            .addOnSuccessListener {
                callback?.downloadSuccess(languageTag)
                Log.i(TAG, "$languageTag download success")
            }
            .addOnFailureListener { exception ->
                callback?.downloadFailed(languageTag, exception.message.toString())
                Log.e(TAG, "$languageTag download failed:${exception.message}")
            }
    }


    /**
     * 确保ConcurrentHashMap的大小不超过指定的限制。
     *
     * @param clientMap  需要确保大小限制的ConcurrentHashMap。
     * @param maxSize    允许的最大大小。
     */
    private fun ensureMapSizeLimit(clientMap: ConcurrentHashMap<String, Translator>, maxSize: Int) {
        // 检查当前缓存的大小是否超过了最大限制
        if (clientMap.size > maxSize) {
            // 使用迭代器遍历ConcurrentHashMap中的元素
            val iterator = clientMap.entries.iterator()
            // ConcurrentHashMap iteration has no insertion order, so the evicted translators are
            // arbitrary, not the oldest; each is closed before removal, or when its running
            // translations end.
            while (clientMap.size > maxSize && iterator.hasNext()) {
                // 试图关闭Translator资源
                val entry = iterator.next()
                try {
                    // Runs under the clientMap lock, so running matches release; a translator
                    // still translating leaves the map unclosed and release closes it when its
                    // count reaches zero.
                    if (!running.containsKey(entry.value)) entry.value.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // 从Map中删除相应的条目
                iterator.remove()
            }
        }
    }


}
