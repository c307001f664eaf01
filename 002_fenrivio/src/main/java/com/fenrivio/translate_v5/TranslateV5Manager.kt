/*
 * Holds one shared TranslateV5 and a flag that stops model loads from overlapping. preheatV5
 * closes any old model, loads a new one and runs a short test translation. preheat starts an ML
 * Kit warm-up only while no load is running, and getMode picks a model directory that supports
 * both languages.
 */
package com.fenrivio.translate_v5

import android.content.Context
import androidx.annotation.WorkerThread
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.TranslatorOptions
import com.fenrivio.tools.SPUtil
import com.fenrivio.translate.LanguageModelDownloadHelper
import com.fenrivio.translate.OfflineTranslateHelper
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

object TranslateV5Manager {
    @Volatile
    internal var v5: TranslateV5? = null
        private set
    private val isPreparing = AtomicBoolean(false)

    /**
     * 用 ML Kit 翻译一次以预热
     */
    @WorkerThread
    internal fun preheat(from: String, to: String): Boolean {
        return runCatching {
            // While a V5 load holds the flag, the ML Kit warm-up is skipped and false is returned.
            if (isPreparing.get()) {
                false
            } else {
                val options = TranslatorOptions.Builder().setSourceLanguage(from).setTargetLanguage(to).build()
                // The returned task is not awaited, so true only means the request was started. The
                // client is closed when the task ends.
                val client = Translation.getClient(options)
                client.translate("hello").addOnSuccessListener { client.close() }.addOnFailureListener { client.close() }
                true
            }
        }.getOrElse {
            false
        }
    }

    @WorkerThread
    internal fun createV5(mode: File?): Boolean {
        return preheatV5(mode)
    }

    @WorkerThread
    internal fun preheatV5(mode: File?): Boolean {
        return runCatching {
            // The lambda is inline, so this returns false from preheatV5 itself before the flag is
            // touched.
            mode ?: return false
            // One step checks and sets, so only one thread loads at a time.
            if (!isPreparing.compareAndSet(false, true)) return false

            // 释放现有的模型
            close()

            v5 = TranslateV5.newInstance(mode)
            // A one-beam test run whose result is not checked; only a thrown exception makes the
            // call return false.
            v5?.translate("hello", "en", "ru", 1)
            isPreparing.set(false)

            true
        }.onFailure {
            // Clears the flag after any thrown exception so later loads can start.
            isPreparing.set(false)
        }.getOrElse {
            false
        }
    }

    internal fun close(): Result<Unit> {
        return runCatching {
            // If closeModel throws, the failure goes into the Result and v5 keeps its old value.
            v5?.closeModel()
            v5 = null
        }
    }

    internal fun getMode(context: Context, from: String, to: String): File? {
        val allSupport = SPUtil.getAllSupport(context)

        val dir = OfflineTranslateHelper.instance.getCustomModuleDir()
            ?: File(context.noBackupFilesDir, LanguageModelDownloadHelper.LANGUAGE_MODE_PATH)

        // Example: an entry with key m1 whose value contains both en and ru, with an existing
        // dir/m1, yields File(dir, "m1"); with no match the result is null.
        return allSupport.entries
            .find { it.value.contains(from) && it.value.contains(to) && File(dir,it.key).exists()}?.key
            ?.let { File(dir, it) }
    }
}
