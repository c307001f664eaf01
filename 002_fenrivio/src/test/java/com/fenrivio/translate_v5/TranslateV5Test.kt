/*
 * Checks the on-device translator and its SentencePiece encoder against the model folder that
 * holds the classpath resource /v5/config.json. It covers translation with one and three beams,
 * and null for a language pair the model lacks. It expects SentencePieceException when the package
 * lacks sentencepiece.model or a language is not a piece of the model.
 */
package com.fenrivio.translate_v5

import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TranslateV5Test {
    private val model = File(javaClass.getResource("/v5/config.json")!!.toURI()).parentFile

    @Test
    fun translatesByTheModelsWeightsWithOneAndThreeBeams() {
        val v5 = TranslateV5.newInstance(model)
        try {
            assertEquals("привет мир", v5.translate("hello world", "en", "ru", 1))
            assertEquals("привет мир", v5.translate("hello world", "EN", "ru", 3))
            assertNull(v5.translate("hello world", "en", "de", 1))
        } finally {
            v5.closeModel()
        }
    }

    @Test(expected = SentencePieceException::class)
    fun packageWithoutItsSentencePieceModelThrows() {
        val broken = Files.createTempDirectory("v5").toFile()
        // Copies every file except sentencepiece.model into a temporary folder, so that file is
        // the only one missing.
        model.listFiles()!!.filter { it.name != "sentencepiece.model" }.forEach { it.copyTo(File(broken, it.name)) }
        TranslateV5.newInstance(broken)
    }

    @Test
    fun encoderSegmentsByBestScoreAndMarksUnknownCharacters() {
        val spm = CustomSPMEncoder.create(model, listOf("English", "Russian"))
        val hello = spm.pieceId("\u2581hello")!!
        assertArrayEquals(intArrayOf(hello, spm.pieceId("\u2581world")!!), spm.encode("hello  world"))
        assertArrayEquals(intArrayOf(hello, spm.pieceId("<unk>")!!), spm.encode("hello!"))
        // Decoding drops the leading language piece and the closing </s>, leaving only the text.
        assertEquals("hello", spm.decode(intArrayOf(spm.pieceId("English")!!, hello, spm.pieceId("</s>")!!)))
    }

    @Test(expected = SentencePieceException::class)
    fun languageThatIsNoPieceOfTheModelThrows() {
        CustomSPMEncoder.create(model, listOf("English", "German"))
    }
}
