/*
 * Answers a translation from a JSON file for each language pair instead of from a model. translate
 * finds the pair's module directory and reads the file named after the two codes. It parses that
 * file's tms array into Translations and returns the tgt of the first entry whose src equals the
 * text. A missing directory, a missing file, a parse failure or unmatched text each yield null.
 */
package com.fenrivio.translate.offline.cases

import android.util.Log
import com.fenrivio.translate.OfflineTranslateHelper
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import org.json.JSONObject

/**
 * Looks up fixed translations from a JSON file stored in the module directory.
 */

class FixModuleCase(private val dbg:Boolean = false) {

    companion object {
        private const val TAG = "FixModuleCase"
        private const val KEY_DATA_JSON = ".json"
    }

    fun translate(text:String,fromCode:String,toCode:String):String? {
        // Identical codes return the input unchanged without touching disk.
        if (fromCode == toCode) {
            return text;
        }
        val moduleDir = OfflineTranslateHelper.instance.getModuleDir(fromCode, toCode)
        if (moduleDir == null) {
            return null
        }

        // For example, fromCode "en" and toCode "de" give the file en_de.json.
        val dataFileName = fromCode + "_" + toCode + KEY_DATA_JSON
        val dataJsonFile = File(moduleDir, dataFileName)
        if (dbg) {
            Log.v(TAG,"translate, dataJsonFile:${dataJsonFile.absolutePath}")
        }
        if (!dataJsonFile.exists()) {
            if (dbg) {
                Log.e(TAG,"translate, dataJsonFile:${dataJsonFile.absolutePath}, not exists.")
            }
            return null
        }

        // The file is read and parsed again on every call, since nothing is cached.
        val jsonString: String = FileInputStream(dataJsonFile).use { input ->
            InputStreamReader(input).use { reader ->
                reader.readText()
            }
        }

        val translations = parseJsonManually(jsonString)
        if (translations == null) {
            return null
        }

        // Matching is exact and case-sensitive, and among duplicate src entries the earliest wins.
        val retItem = translations.tms.firstOrNull {
            it.src == text
        }

        if (retItem == null) {
            if (dbg) {
                Log.e(TAG,"translate, translations.tms not ket.")
            }
            return null
        }

        if (dbg) {
            Log.i(TAG,"translate, return:${retItem.tgt}")
        }

        return retItem.tgt
    }

    /**
     * Malformed JSON or a missing tms, src or tgt key throws, and the catch below returns null. So
     * one bad entry discards the whole file.
     */
    private fun parseJsonManually(jsonString: String): Translations? {
        try {
            val jsonObject = JSONObject(jsonString)
            val tmsArray = jsonObject.getJSONArray("tms")

            val translationItems = mutableListOf<TranslationItem>()

            for (i in 0 until tmsArray.length()) {
                val itemObject = tmsArray.getJSONObject(i)
                val src = itemObject.getString("src")
                val tgt = itemObject.getString("tgt")
                translationItems.add(TranslationItem(src, tgt))
            }

            return Translations(translationItems)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null;
    }
}
