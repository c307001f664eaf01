/*
 * Process-wide facade over an IOfflineTranslate for offline translation, model download and
 * model-directory queries. The first initialization, whether from init(context, cacheCount) or
 * implicitly from a worker-thread call through checkInit, builds an OfflineTranslate and starts
 * the language map fetch. destroy drops the translator, so the next call builds a fresh one. debug
 * must be called before that first initialization to have any effect. Getters that skip checkInit
 * return empty or null until something has initialized.
 */
package com.fenrivio.translate

import android.content.Context
import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import com.fenrivio.translate.offline.IDownloadCallback
import com.fenrivio.translate.offline.IDownloadStatusCallback
import com.fenrivio.translate.offline.IOfflineTranslate
import com.fenrivio.translate.offline.ITranslateCallback
import com.fenrivio.translate.offline.OfflineTranslate
import com.fenrivio.translate.offline.ParamDownload
import com.fenrivio.translate.offline.ParamModel
import com.fenrivio.translate.offline.ParamTranslateText
import com.fenrivio.translate_v5.TranslateV5Manager
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

@Keep
@Suppress("MemberVisibilityCanBePrivate")
class OfflineTranslateHelper {
    companion object {
        // 默认缓存1条
        private const val DEFAULT_COUNT = 1

        /**
         * Created once, under a lock, on first access.
         */
        @JvmStatic
        val instance: OfflineTranslateHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            OfflineTranslateHelper()
        }
    }

    private var translator: IOfflineTranslate? = null

    private val init = AtomicBoolean(false)

    /**
     * Null means debug was never called, which initialization treats as false.
     */
    private var debugEnabled: Boolean? = null

    private var context: Context? = null

    fun debug(enable: Boolean) {
        debugEnabled = enable
    }

    private fun init() {
        initImpl()
    }

    /**
     * Only the application context is kept. It is replaced on every call, but cacheCount only
     * matters if this call is the one that builds the translator.
     */
    fun init(context: Context?, cacheCount: Int) {
        this.context = context?.applicationContext
        initImpl(cacheCount)
    }

    @Synchronized
    private fun initImpl(cacheCount: Int = DEFAULT_COUNT) {
        // The compareAndSet makes the first caller the only one that builds the translator and
        // fetches the language map; the lock holds later callers until the translator is set.
        if (!init.compareAndSet(false, true)) return
        // The cache count is clamped to 0..99, so 150 becomes 99 and -5 becomes 0.
        translator = OfflineTranslate(
            DBG = debugEnabled == true,
            count = cacheCount.coerceAtMost(99).coerceAtLeast(0)
        )
        LanguageModelDownloadHelper.fetchLanguageModeMap()
    }

    /**
     * Resetting the flag lets a later call rebuild the translator. The context is cleared and
     * TranslateV5Manager is closed even when nothing was initialized.
     */
    fun destroy() {
        if (init.compareAndSet(true, false)) {
            translator?.destroy()
            translator = null
        }
        this.context = null
        TranslateV5Manager.close()
    }

    private fun checkInit() {
        init()
    }

    /**
     * 离线翻译
     */
    @WorkerThread
    fun offlineTranslate(
        context: Context,
        paramTranslateText: ParamTranslateText,
        callback: ITranslateCallback?
    ) {
        checkInit()
        translator?.translate(context, paramTranslateText, callback)
    }

    /**
     *
     *  离线翻译下载
     *
     */

    @WorkerThread
    fun downloadOfflineMode(paramDownload: ParamDownload, callback: IDownloadCallback?) {
        checkInit()
        translator?.downloadMode(paramDownload, callback)
    }

    @WorkerThread
    fun isDownloadedMode(paramModel: ParamModel, callback: IDownloadStatusCallback?) {
        checkInit()
        translator?.isDownloadedMode(paramModel, callback)
    }

    /**
     * This does not initialize, so it returns an empty list until some other call has built the
     * translator.
     */
    fun getAllLanguageTags(): List<String> {
        return translator?.allLanguageTags() ?: ArrayList()
    }


    /**
     * With the defaults this preheats the en to ru pair, independently of whether the translator
     * exists.
     */
    @JvmOverloads
    fun prepare(context: Context, from: String = "en", to: String = "ru") {
        TranslateV5Manager.preheatV5(TranslateV5Manager.getMode(context, from, to))
        TranslateV5Manager.preheat(from, to)
    }

    fun setCustomModuleDir(context: Context, file: File?): Boolean {
        return translator?.setCustomModuleDir(context, file) ?: false
    }

    fun getCustomModuleDir(): File? {
        return translator?.getCustomModuleDir()
    }

    fun getModuleDir(fromCode: String, toCode: String): File? {
        // Returns null if init was never given a non-null context, or after destroy.
        return translator?.getModuleDir(context ?: return null, fromCode, toCode)
    }
}
