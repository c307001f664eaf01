// Stand-in speech recogniser for the stand-in speech services: Debian's pocketsphinx
// (pocketsphinx_continuous with the models under /usr/share/pocketsphinx/model).
package stubs.servers

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale

object Pocketsphinx {
    private val MODELS = File("/usr/share/pocketsphinx/model")
    const val SAMPLE_RATE = 16000

    class Word(val word: String, val start: Double, val end: Double, val confidence: Float)

    class Recognition(val transcript: String, val words: List<Word>, val seconds: Double) {
        val confidence: Float get() = if (words.isEmpty()) 0f else words.map { it.confidence }.average().toFloat()
    }

    /** The language codes of the installed models, e.g. en-US for the folder en-us. */
    fun languages(): List<String> = MODELS.listFiles { file -> file.isDirectory }.orEmpty()
        .map { Locale.forLanguageTag(it.name).toLanguageTag() }.sorted()

    fun supports(languageCode: String) = languages().any { it.equals(languageCode, ignoreCase = true) }

    /** Recognises 16-bit little-endian mono PCM at [SAMPLE_RATE]. */
    fun recognize(pcm: ByteArray, languageCode: String): Recognition {
        val model = File(MODELS, languageCode.lowercase())
        val wav = File.createTempFile("speech", ".wav")
        try {
            wav.writeBytes(wavHeader(pcm.size) + pcm)
            val process = ProcessBuilder(
                "pocketsphinx_continuous", "-infile", wav.absolutePath, "-time", "yes",
                "-hmm", File(model, model.name).absolutePath,
                "-lm", File(model, "${model.name}.lm.bin").absolutePath,
                "-dict", File(model, "cmudict-${model.name}.dict").absolutePath
            ).redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val lines = process.inputStream.bufferedReader().readLines()
            if (process.waitFor() != 0) throw IllegalStateException("pocketsphinx failed on the audio")
            val words = lines.map { it.trim().split(" ") }
                .filter { it.size == 4 && it[1].toDoubleOrNull() != null }
                .map { Word(it[0].substringBefore('('), it[1].toDouble(), it[2].toDouble(), it[3].toFloat()) }
                .filter { !it.word.startsWith("<") && !it.word.startsWith("[") }
            return Recognition(words.joinToString(" ") { it.word }, words, pcm.size / 2.0 / SAMPLE_RATE)
        } finally {
            wav.delete()
        }
    }

    private fun wavHeader(size: Int): ByteArray = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray()).putInt(36 + size).put("WAVEfmt ".toByteArray())
        putInt(16).putShort(1).putShort(1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort(2).putShort(16)
        put("data".toByteArray()).putInt(size)
    }.array()
}
