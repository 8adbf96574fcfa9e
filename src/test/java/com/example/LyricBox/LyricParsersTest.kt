/*
 * Checks the two lyric parsers on small inputs. parseSPLLrcLyrics returns the plain line texts
 * paired with timed LyricLine objects, and parseTtmlLyrics builds LyricLine objects from TTML
 * paragraphs and spans.
 */
package com.example.LyricBox

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LyricParsersTest {
    @Test
    fun lrcLinesEndWhereTheNextBeginsAndSameTimeLineIsTranslation() {
        // The [ti:] tag and the untimed last line produce no lines. The second 1.50 stamp repeats
        // the first, so its text becomes the first line's translation rather than a new line.
        val (texts, lines) = parseSPLLrcLyrics("[ti:晴天]\n[00:01.50]故事的小黄花\n[00:01.50]The story's little flower\n[00:04.00]从出生那年就飘着\nnot a lyric line")
        assertEquals(listOf("故事的小黄花", "从出生那年就飘着"), texts)
        // With no closing stamp, a unit ends where the next line starts, so this one runs from
        // 0:01.500 to 0:04.000.
        assertEquals(LyricTimeUnit("故事的小黄花", "0:01.500", "0:04.000"), lines[0].timeUnits.single())
        assertEquals("The story's little flower", lines[0].translation)
        // The last line has no next line, so its end equals its own start.
        assertEquals("0:04.000", lines[1].timeUnits.single().endTime)
    }

    @Test
    fun ttmlSpansBecomeUnitsWithAgentsTranslationAndBackground() {
        val ttml = """<tt xmlns="http://www.w3.org/ns/ttml" xmlns:ttm="http://www.w3.org/ns/ttml#metadata"><body><div>
            <p begin="00:01.000" end="00:02.000" ttm:agent="v1"><span begin="00:01.000" end="00:01.500">Hello</span> <span begin="1.5s" end="2s">world</span><span ttm:role="x-translation">你好世界</span></p>
            <p begin="00:02.000" end="00:03.000" ttm:agent="v2"><span begin="00:02.000" end="00:03.000">Hi</span><span ttm:role="x-bg"><span begin="00:02.500" end="00:03.000">(hi)</span></span></p>
            </div></body></tt>"""
        val lines = parseTtmlLyrics(ttml)
        assertEquals(listOf("Hello ", "world"), lines[0].timeUnits.map { it.text })
        assertEquals("0:01.500", lines[0].timeUnits[1].startTime)
        assertEquals("你好世界", lines[0].translation)
        assertEquals(LyricAgentType.RIGHT, lines[1].agentType)
        // A span with role x-bg becomes a separate BACKGROUND line after its paragraph. Broken
        // markup yields an empty list rather than an exception.
        assertEquals(LyricLine(listOf(LyricTimeUnit("(hi)", "0:02.500", "0:03.000")), LyricAgentType.BACKGROUND), lines[2])
        assertTrue(parseTtmlLyrics("<tt><p begin=").isEmpty())
    }
}
