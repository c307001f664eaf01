/*
 * Checks the speech calls against the servers that StandIns.startOnce starts once before the
 * class. The calls covered are a one-shot recognition of a bundled raw clip sent as Base64, its
 * error case, and the list of named speech languages. Streaming recognition is tested through a
 * Receiver that records callbacks until its latch opens. The streaming tests always call start,
 * then send each chunk, then stop, and only then wait on the latch before reading anything.
 */
package com.fenrivio.translate

import com.fenrivio.translate.longrecognize.AudioInfo
import com.fenrivio.translate.longrecognize.AudioToTextInfo
import com.fenrivio.translate.longrecognize.SpeechConfig
import com.fenrivio.translate.longrecognize.interfaces.IReceiveStream
import java.util.Base64
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import stubs.servers.StandIns

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SpeechTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun servers() = StandIns.startOnce()
    }

    /**
     * The clip is read once for each test instance, and the !! fails construction if the resource
     * is missing.
     */
    private val audio = javaClass.getResourceAsStream("/speech/one_two_three.raw")!!.readBytes()
    private val base64 = Base64.getEncoder().encodeToString(audio)

    @Test
    fun shortSpeechIsRecognisedAndBilledForItsLength() {
        val json = JSONObject(speechRecognize("app-key", "en-US", base64))
        val alternative = json.getJSONArray("results").getJSONObject(0).getJSONArray("alternatives").getJSONObject(0)
        assertTrue(alternative.getString("transcript").isNotBlank())
        assertTrue(alternative.getJSONArray("words").length() > 0)
        // The bill must equal the clip's length at 32000 bytes a second, which is 16000 two-byte
        // samples; a 48000-byte clip must read "1.500s". Locale.ROOT keeps the decimal point a dot
        // under any default locale.
        assertEquals(String.format(Locale.ROOT, "%.3fs", audio.size / 32000.0), json.getString("totalBilledTime"))
    }

    @Test
    fun shortSpeechWithoutAppKeyThrowsTheStatusMessage() {
        // An empty app key must come back as an exception whose message is exactly the status
        // text.
        val error = assertThrows(Exception::class.java) { speechRecognize("", "en-US", base64) }
        assertEquals("Bad Request", error.message)
    }

    @Test
    fun speechLanguagesAreNamedInTheAskedLanguage() {
        val data = JSONObject(obtainSpeechToTextSupportLanguage("fr")).getJSONArray("data")
        assertEquals("en-US", data.getJSONObject(0).getString("code"))
        // The expected name comes from the JVM's own locale data for en-US in French, so the test
        // follows that data.
        assertEquals(Locale.US.getDisplayName(Locale.FRENCH), data.getJSONObject(0).getString("name"))
    }

    private class Receiver : IReceiveStream {
        val replies = mutableListOf<AudioToTextInfo?>()
        var error: Throwable? = null
        var completed = false
        /**
         * Whichever of onError and onCompleted comes first opens it. onReceive never touches it,
         * so waiting on it waits for the end of the stream, not for replies.
         */
        val done = CountDownLatch(1)

        override fun onReceive(value: AudioToTextInfo?) {
            replies.add(value)
        }

        override fun onError(t: Throwable?) {
            error = t
            done.countDown()
        }

        override fun onCompleted() {
            completed = true
            done.countDown()
        }
    }

    private fun streamInTwoChunks(languageCode: String): Receiver {
        val receiver = Receiver()
        longSpeechRecognizeStart(receiver)
        // Two halves; for an odd size the second is one byte longer, so 64001 bytes give 32000 and
        // 32001.
        for (chunk in listOf(audio.copyOfRange(0, audio.size / 2), audio.copyOfRange(audio.size / 2, audio.size))) {
            longSpeechRecognizeSend("app-key", AudioInfo(SpeechConfig.LINEAR16, 16000, languageCode, true, chunk, false, null))
        }
        longSpeechRecognizeStop()
        // Fails the test if neither completion nor an error arrives within 30 seconds.
        assertTrue(receiver.done.await(30, TimeUnit.SECONDS))
        return receiver
    }

    @Test
    fun longSpeechGivesAFinalResultWithWordTimesThenCompletes() {
        val receiver = streamInTwoChunks("en-US")
        assertTrue(receiver.completed)
        val result = receiver.replies.single()!!.results!!.single()
        assertEquals(true, result.isFinal)
        val word = result.alternatives!!.single().wordInfo!!.first()
        assertNotNull(word.startTime)
        // Seconds and nanos are joined into one nanosecond count, so an end time of 0 s and 500000
        // ns still counts as after zero.
        assertTrue(word.endTime!!.seconds * 1_000_000_000 + word.endTime!!.nanos > 0)
    }

    @Test
    fun longSpeechInALanguageWithoutModelEndsInError() {
        val receiver = streamInTwoChunks("de-DE")
        // A code the server has no model for must end in onError, and the message must name that
        // code.
        assertTrue(receiver.error!!.message!!.contains("de-DE"))
    }
}
