/*
 * Runs the online translation calls end to end against the local HTTPS servers that
 * StandIns.startOnce brings up once per JVM before any test. The tests cover listing text
 * languages, translating one text with the app's key and secret, and translating several texts
 * through HaveFun with no source language given. They also check that a server's failure code and
 * message are passed back in the result, while each success case expects code 0.
 */
package com.fenrivio.translate

import com.fenrivio.core.HaveFun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode
import stubs.servers.StandIns

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class OnlineTranslationTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun servers() = StandIns.startOnce()
    }

    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun languageListHoldsTheTranslatedLanguages() {
        val languages = HiLanguage().list(HiLanguage.Type.TEXT)
        assertEquals(0, languages.code)
        assertTrue(languages.list!!.map { it.code }.containsAll(listOf("en", "es")))
    }

    @Test
    fun translatesOneTextWithTheAppsCredentials() {
        val result = translate("app-key", "app-secret", context, "en", "es", "hello world")
        assertEquals(listOf("hola Mundo"), result.texts)
        assertEquals(0, result.code)
    }

    @Test
    fun multiTranslateWithoutSourceTakesTheOnlyPairToTheTarget() {
        // No source language is passed, so the three Spanish texts must come back as three
        // translations with es reported as their source.
        val result = HaveFun(context, "app-key", "app-secret").multiTranslate(targetLanguage = "en", texts = arrayOf("el perro", "la casa azul", "gracias"))
        assertEquals(0, result.code)
        assertEquals(3, result.texts!!.size)
        assertEquals("es", result.sourceLanguage)
    }

    @Test
    fun wrongSecretAnswersTheServersCodeAndMessage() {
        val result = HaveFun(context, "app-key", "wrong").translate("en", "es", "hello")
        assertEquals(401, result.code)
        assertEquals("bad sig", result.message)
    }
}
