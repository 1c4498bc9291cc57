/*
 * Checks app.logging.Logger through Robolectric's ShadowLog, which records every Log call. The
 * logger writes under "KVA/" plus the given tag, one entry per output line, with the label before
 * the first line. JSON text is pretty-printed, throwables become stack traces, and levels below
 * the threshold are dropped. ASSERT is dropped too unless loggability has been checked and logging
 * is forced.
 */
package com.calvomex.insights

import android.util.Log
import app.logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggerTest {
    private fun lines(tag: String) = ShadowLog.getLogsForTag("KVA/$tag").map { it.msg }

    @Test
    fun printsJsonIndentedAndThrowablesAsStackTraces() {
        val logger = Logger()
        logger.log(Log.INFO, "{\"url\":\"a/b\"}", "Net", "Sent")
        // The one-line JSON object comes out as three entries with two-space indentation, and the
        // label is prefixed only to the first.
        assertEquals(listOf("Sent: {", "  \"url\": \"a/b\"", "}"), lines("Net"))
        logger.log(Log.WARN, "[1,2]", "Arr", "List")
        assertEquals(listOf("List: [", "  1,", "  2", "]"), lines("Arr"))
        // For a throwable, the first entry is the label plus the exception's toString, and the
        // following entries are stack frames starting "at ".
        logger.log(Log.ERROR, IllegalStateException("bad"), "Err", "Oops")
        assertEquals("Oops: java.lang.IllegalStateException: bad", lines("Err")[0])
        assertTrue(lines("Err")[1].trim().startsWith("at "))
    }

    @Test
    fun dropsMessagesBelowTheLevelAndAssertUnlessForced() {
        val logger = Logger()
        logger.log(Log.DEBUG, "quiet", "Lvl", "p")
        logger.log(Log.ASSERT, "loud", "Lvl", "p")
        assertTrue(lines("Lvl").isEmpty())
        // Both flags are needed before an ASSERT message is written; it then appears as plain
        // "label: message".
        logger.loggabilityChecked = true
        logger.forceLogging = true
        logger.log(Log.ASSERT, "loud", "Lvl", "p")
        assertEquals(listOf("p: loud"), lines("Lvl"))
    }
}
