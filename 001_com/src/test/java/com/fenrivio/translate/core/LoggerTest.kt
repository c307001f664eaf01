/*
 * Checks Logger's filtering through Robolectric's ShadowLog, keeping only entries under Logger.TAG
 * or "tag" and rendering each as priority, tag and message.
 */
package com.fenrivio.translate.core

import android.util.Log
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggerTest {
    private fun logged() = ShadowLog.getLogs().filter { it.tag in setOf(Logger.TAG, "tag") }.map { "${it.type} ${it.tag} ${it.msg}" }

    @After
    fun reset() {
        // Logger's switch and level outlive a test, so both are put back to on and WARN after
        // every test.
        Logger.isDebug = true
        Logger.setLevel(Log.WARN)
    }

    @Test
    fun levelsBelowTheThresholdAndEmptyMessagesAreDropped() {
        Logger.d("hidden")
        Logger.w("shown")
        Logger.e("tag", "")
        // Only once the threshold drops to DEBUG does dF get through; "%d items" with 2 logs "2
        // items".
        Logger.setLevel(Log.DEBUG)
        Logger.dF("%d items", 2)
        assertEquals(listOf("${Log.WARN} TS/lib shown", "${Log.DEBUG} TS/lib 2 items"), logged())
    }

    @Test
    fun switchedOffNothingIsLogged() {
        Logger.isDebug = false
        Logger.e("tag", "lost")
        Logger.e(StringBuilder(), "lost")
        assertEquals(emptyList<String>(), logged())
    }

    @Test
    fun builderIsClearedAndFilledWithTheArguments() {
        val builder = StringBuilder("old")
        // The builder's old text is dropped and the arguments are appended in order, with null
        // written as "null".
        Logger.e("tag", builder, "a", 1, null)
        assertEquals("a1null", builder.toString())
        assertEquals(listOf("${Log.ERROR} tag a1null"), logged())
    }
}
