/*
 * Wraps a model directory for beam-search translation. It reads config.json into a map from
 * lowercase language codes to language names, and builds the SentencePiece encoder from those
 * names. It then hands the environment, four ONNX sessions and the encoder to the parent through
 * create. Callers pass language codes, which are swapped for the config's names before the parent
 * translates.
 */
package com.fenrivio.translate_v5

import ai.onnxruntime.OrtEnvironment
import java.io.File
import org.json.JSONObject

class TranslateV5 private constructor(mode: File) : RunOnnxReRAMWithBeam() {
    private val env = OrtEnvironment.getEnvironment()
    /**
     * Each read of a delegated property opens a new session from its file, so every call of create
     * builds four fresh sessions.
     */
    private val encoder by SessionDelegate(env, mode, "encoder.onnx")
    private val decoder by SessionDelegate(env, mode, "decoder.onnx")
    private val cacheInit by SessionDelegate(env, mode, "cache_initializer.onnx")
    private val embedAndLmHead by SessionDelegate(env, mode, "embed_and_lm_head.onnx")

    // 从 config.json 提取支持的语言对
    private val languages: LinkedHashMap<String, String> = parseLanguagesFromFile(mode)

    // 创建 SPM 编码器
    private val spme: CustomSPMEncoder = CustomSPMEncoder.create(mode, languages.values.toList())

    companion object {
        private const val TAG: String = "TranslateV5"

        @JvmStatic
        fun newInstance(mode: File): TranslateV5 {
            return TranslateV5(mode)
        }
    }

    /**
     * Runs after the property initializers above it, so languages and spme already exist when load
     * starts.
     */
    init {
        load()
    }

    /**
     * 从 config.json 的 supported_languages 提取 [[en, English], [zh, 中文]]
     */
    private fun parseLanguagesFromFile(mode: File): LinkedHashMap<String, String> {
        val file = File(mode.absolutePath, "config.json")
        val map = LinkedHashMap<String, String>()
        val configJson = file.readText()
        val jsonObject = JSONObject(configJson)
        val languagesArray = jsonObject.getJSONArray("supported_languages")

        for (i in 0 until languagesArray.length()) {
            val languagePair = languagesArray.getJSONArray(i)
            val key = languagePair.getString(0)
            val value = languagePair.getString(1)
            // Keys are lowercased, so ["EN","English"] after ["en","English"] replaces the value
            // but keeps the first entry's position.
            map[key.lowercase()] = value
        }
        return map
    }

    /**
     * 重写父类的 create 方法，创建所需的对象
     */
    override fun create(): List<Any> {
        return listOf(
            env,
            encoder,
            decoder,
            cacheInit,
            embedAndLmHead,
            spme
        )
    }

    /**
     * 把语言代码映射为 config.json 中对应的语言名后再翻译
     */
    override fun translate(text: String, from: String, to: String, numBeam: Int): String? {
        // Lookup ignores case: "EN" finds the name stored under "en".
        val fromTag = languages[from.lowercase()]
        val toTag = languages[to.lowercase()]
        return super.translate(text, fromTag, toTag, numBeam)
    }
}
