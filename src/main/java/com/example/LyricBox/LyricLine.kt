/*
 * Models timed lyrics and converts them to and from plain text, LRC variants and TTML. Each line
 * is a list of timed units plus an optional translation. Times are stored as "m:ss.mmm" strings
 * made by formatTimeMs and read back with parseTimeToMs, so every parser and writer converts
 * through milliseconds. lyricsFormat picks a format by checking for a leading "<" and then trying
 * the LRC parser. The writers skip lines with no units and work as the reverse of the parsers:
 * agent side, background vocals and translation are written in the forms parseTtmlLyrics and
 * parseSPLLrcLyrics read.
 */
package com.example.LyricBox

import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.w3c.dom.Node

// 歌词行的演唱者位置：左、右、背景人声
enum class LyricAgentType { LEFT, RIGHT, BACKGROUND }

// 打轴单元：文字与开始、结束时间（分:秒.毫秒）
data class LyricTimeUnit(
    val text: String,
    val startTime: String = formatTimeMs(0L),
    val endTime: String = formatTimeMs(0L)
)

/**
 * A line's start is its first unit's startTime and its end is its last unit's endTime; the writers
 * below rely on this.
 */
data class LyricLine(
    val timeUnits: List<LyricTimeUnit>,
    val agentType: LyricAgentType = LyricAgentType.LEFT,
    val translation: String = ""
)

/** 歌词的格式代码（0 纯文本，1 LRC，3 TTML）：以 "<" 开头的是 TTML，有时间标签的是 LRC。 */
fun lyricsFormat(lyrics: String): Int =
    if (lyrics.trimStart().startsWith("<")) 3 else if (parseSPLLrcLyrics(lyrics).first.isNotEmpty()) 1 else 0

/** 打轴界面的 lyricsFormat 名称，与 lyricsFormat 同一规则。 */
fun lyricsFormatName(lyrics: String): String = when (lyricsFormat(lyrics)) {
    // These codes match those returned by lyricsFormat; code 2 never occurs here.
    3 -> "TTML歌词"
    1 -> "LRC歌词"
    else -> "纯文本歌词"
}

/**
 * Minutes are not capped: 83456 ms gives "1:23.456" and 3723456 ms gives "62:03.456".
 */
fun formatTimeMs(ms: Long): String = "%d:%02d.%03d".format(ms / 60000, ms / 1000 % 60, ms % 1000)

/** "m:ss.mmm" (also "mm:ss.xx") to milliseconds; 0 for anything else. */
fun parseTimeToMs(time: String): Long {
    // The fraction may have one to three digits and is padded on the right, so "1:02.5" and
    // "01:02.50" both give 62500. A blank or malformed string gives 0.
    val match = Regex("""(\d+):(\d{1,2})(?:[.:](\d{1,3}))?""").matchEntire(time.trim()) ?: return 0L
    val (m, s, frac) = match.destructured
    return m.toLong() * 60000 + s.toLong() * 1000 + frac.padEnd(3, '0').toLong()
}

/**
 * Tokens are either one kana, CJK ideograph or Hangul character, or a run of other non-space
 * characters, each with its trailing spaces. "Hello 世界" splits into "Hello ", "世" and "界".
 */
private val CJK_OR_WORD = Regex("""[\u3040-\u30ff\u3400-\u9fff\uac00-\ud7af]\s*|[^\s\u3040-\u30ff\u3400-\u9fff\uac00-\ud7af]+\s*""")

/** 纯文本歌词：每个非空行一行，中日韩文字逐字、其他文字逐词成为单元。 */
fun parsePlainLyrics(content: String): List<LyricLine> =
    content.lines().filter { it.isNotBlank() }.map { line ->
        LyricLine(CJK_OR_WORD.findAll(line.trim()).map { LyricTimeUnit(it.value) }.toList())
    }

/**
 * Matches a time inside square or angle brackets. Mixed pairs such as "[0:01.00>" are also
 * accepted.
 */
private val LRC_TIME = Regex("""[\[<](\d+:\d{1,2}(?:[.:]\d{1,3})?)[\]>]""")

/**
 * LRC、增强 LRC 与 SPL 逐字 LRC：行首时间后，每个 [..] 或 <..> 时间开始一个单元，单元结束于下一个时间，
 * 行末单元结束于下一行的开始。与上一行开始时间相同、没有逐字时间的行是上一行的翻译。
 * 返回每行的文字与打轴行。
 */
fun parseSPLLrcLyrics(content: String): Pair<List<String>, List<LyricLine>> {
    // Holds a kept line's start time, its non-empty text pieces and an optional end tag time.
    class Parsed(val start: Long, val marks: List<Pair<Long, String>>, val trailingTime: Long?)
    val parsed = mutableListOf<Parsed>()
    val translations = mutableMapOf<Int, String>()
    for (raw in content.lines()) {
        val line = raw.trim()
        val times = LRC_TIME.findAll(line).toList()
        /**
         * Only lines that begin with a time tag are kept, so tags like [ar:..] and untimed text
         * are skipped.
         */
        if (times.isEmpty() || times[0].range.first != 0) continue
        /**
         * Each time tag is paired with the text that runs up to the next tag or the end of the
         * line.
         */
        val marks = times.mapIndexed { i, t ->
            val textEnd = if (i + 1 < times.size) times[i + 1].range.first else line.length
            parseTimeToMs(t.groupValues[1]) to line.substring(t.range.last + 1, textEnd)
        }
        val words = marks.filter { it.second.isNotEmpty() }
        /**
         * A line made only of time tags has no text and is dropped.
         */
        if (words.isEmpty()) continue
        /**
         * A final tag with no text after it gives the line's explicit end time.
         */
        val trailing = marks.last().takeIf { it.second.isEmpty() }?.first
        val previous = parsed.lastOrNull()
        /**
         * A line becomes the previous line's translation when it shares that line's start time,
         * has one text piece and at most two tags. For example, "[00:12.00]Hello" after
         * "[00:12.00]こんにちは" becomes its translation.
         */
        if (previous != null && previous.start == marks[0].first && words.size == 1 && marks.size <= 2) {
            translations[parsed.lastIndex] = words[0].second.trim()
            continue
        }
        parsed += Parsed(marks[0].first, words, trailing)
    }
    val lines = parsed.mapIndexed { index, p ->
        val lineEnd = p.trailingTime ?: parsed.getOrNull(index + 1)?.start ?: p.marks.last().first
        val units = p.marks.mapIndexed { i, (start, text) ->
            LyricTimeUnit(text, formatTimeMs(start), formatTimeMs(p.marks.getOrNull(i + 1)?.first ?: lineEnd))
        }
        LyricLine(units, translation = translations[index] ?: "")
    }
    // The plain text of each line is its unit texts joined with nothing in between.
    return lines.map { line -> line.timeUnits.joinToString("") { it.text } } to lines
}

/** TTML 时间："12.345s"、"12.3"、"00:12.345"、"1:02:03.456"。 */
private fun parseTtmlTime(value: String): Long {
    // "500ms" gives 500, "12.345s" gives 12345, and "1:02:03.456" folds to
    // ((1·60+2)·60+3.456)·1000 = 3723456. A non-numeric part throws NumberFormatException, which
    // parseTtmlLyrics catches.
    val v = value.trim()
    if (v.endsWith("ms")) return v.dropLast(2).toDouble().toLong()
    if (v.endsWith("s")) return (v.dropLast(1).toDouble() * 1000).toLong()
    return (v.split(":").fold(0.0) { acc, part -> acc * 60 + part.toDouble() } * 1000).toLong()
}

/**
 * TTML 逐字歌词：每个 <p> 一行，其中带时间的 <span> 是单元，x-translation 是翻译，x-bg 成为背景人声行；
 * 第一位演唱者在左，其余在右。无法解析时返回空列表。
 */
fun parseTtmlLyrics(content: String): List<LyricLine> = try {
    // Namespace awareness is needed so the "*" namespace lookups match p and span elements
    // whatever prefix the document uses.
    val doc = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
        .newDocumentBuilder().parse(content.byteInputStream())
    val paragraphs = doc.getElementsByTagNameNS("*", "p")
    val agents = mutableListOf<String>()
    val lines = mutableListOf<LyricLine>()
    // The role falls back to the literal attribute "ttm:role" when the namespaced lookup comes
    // back empty.
    fun role(e: Element) = e.getAttributeNS("*", "role").ifEmpty { e.getAttribute("ttm:role") }
    fun units(parent: Element): List<LyricTimeUnit> {
        val result = mutableListOf<LyricTimeUnit>()
        val children = parent.childNodes
        for (i in 0 until children.length) {
            val node = children.item(i)
            // Only direct child spans with a begin and no role become units; role spans are
            // handled through the descendant list below.
            if (node is Element && node.localName == "span" && node.hasAttribute("begin") && role(node).isEmpty()) {
                result += LyricTimeUnit(
                    node.textContent,
                    formatTimeMs(parseTtmlTime(node.getAttribute("begin"))),
                    formatTimeMs(parseTtmlTime(node.getAttribute("end").ifEmpty { node.getAttribute("begin") }))
                )
            } else if (node.nodeType == Node.TEXT_NODE && node.textContent.isBlank() && result.isNotEmpty()) {
                // 单元之间的空格归入前一个单元
                result[result.lastIndex] = result.last().copy(text = result.last().text + " ")
            }
        }
        return result
    }
    for (i in 0 until paragraphs.length) {
        val p = paragraphs.item(i) as Element
        val agent = p.getAttributeNS("*", "agent").ifEmpty { p.getAttribute("ttm:agent") }
        // Agents are collected in first-seen order across the document; a paragraph with no agent
        // uses "", which counts as an agent too.
        if (agent !in agents) agents += agent
        // This list includes nested spans, so translation and background spans inside other spans
        // are found.
        val spans = p.getElementsByTagNameNS("*", "span")
        var lineUnits = units(p)
        // A paragraph with no spans but with a begin and text becomes one unit that covers the
        // whole paragraph.
        if (spans.length == 0 && p.hasAttribute("begin") && p.textContent.isNotBlank()) {
            lineUnits = listOf(
                LyricTimeUnit(p.textContent.trim(), formatTimeMs(parseTtmlTime(p.getAttribute("begin"))),
                    formatTimeMs(parseTtmlTime(p.getAttribute("end").ifEmpty { p.getAttribute("begin") })))
            )
        }
        var translation = ""
        val background = mutableListOf<LyricTimeUnit>()
        for (j in 0 until spans.length) {
            val span = spans.item(j) as Element
            when (role(span)) {
                "x-translation" -> translation = span.textContent.trim()
                "x-bg" -> background += units(span)
            }
        }
        if (lineUnits.isNotEmpty()) {
            // Only the first agent seen is placed on the left; every other agent is placed on the
            // right.
            val side = if (agents.indexOf(agent) == 0) LyricAgentType.LEFT else LyricAgentType.RIGHT
            // The last unit's trailing space, added by the whitespace rule, is trimmed.
            lines += LyricLine(lineUnits.dropLast(1) + lineUnits.last().let { it.copy(text = it.text.trimEnd()) }, side, translation)
        }
        // The background line is added right after its main line, or alone when the paragraph had
        // no direct units.
        if (background.isNotEmpty()) lines += LyricLine(background, LyricAgentType.BACKGROUND)
    }
    lines
} catch (e: Exception) {
    // Any parse or number failure discards everything and yields an empty list.
    emptyList()
}

/**
 * Uses two-digit centiseconds: 83456 ms gives "01:23.45".
 */
private fun lrcTime(ms: Long) = "%02d:%02d.%02d".format(ms / 60000, ms / 1000 % 60, ms % 1000 / 10)

/**
 * Keeps milliseconds: 83456 ms gives "01:23.456".
 */
private fun ttmlTime(ms: Long) = "%02d:%02d.%03d".format(ms / 60000, ms / 1000 % 60, ms % 1000)

/**
 * "&" is replaced first so that the entities added afterwards are not escaped a second time.
 */
private fun String.escapeXml() = replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

/** 逐字 LRC（增强 LRC）：行首时间后每个词前有 <时间>，行末是最后一个词的结束时间；翻译用同一行首时间。 */
fun List<LyricLine>.toWordLrc(): String = filter { it.timeUnits.isNotEmpty() }.joinToString("\n") { line ->
    val start = parseTimeToMs(line.timeUnits.first().startTime)
    // Each unit is written as "<start>text". With the line head and the end tag, this is the
    // pattern parseSPLLrcLyrics reads back.
    val words = line.timeUnits.joinToString("") { "<${lrcTime(parseTimeToMs(it.startTime))}>${it.text}" }
    "[${lrcTime(start)}]$words<${lrcTime(parseTimeToMs(line.timeUnits.last().endTime))}>" +
        if (line.translation.isNotEmpty()) "\n[${lrcTime(start)}]${line.translation}" else ""
}

/** 逐行 LRC：每行一个开始时间；翻译用同一时间。 */
fun List<LyricLine>.toLineLrc(): String = filter { it.timeUnits.isNotEmpty() }.joinToString("\n") { line ->
    val start = "[${lrcTime(parseTimeToMs(line.timeUnits.first().startTime))}]"
    start + line.timeUnits.joinToString("") { it.text } + if (line.translation.isNotEmpty()) "\n$start${line.translation}" else ""
}

/** TTML：每行一个 <p>，每个单元一个 <span>；右侧演唱者为 v2，背景人声为 x-bg，翻译为 x-translation。 */
fun List<LyricLine>.toTtml(): String = buildString {
    // The ttm prefix is declared on the root so that the ttm:agent and ttm:role attributes below
    // resolve.
    append("""<tt xmlns="http://www.w3.org/ns/ttml" xmlns:ttm="http://www.w3.org/ns/ttml#metadata"><body><div>""")
    this@toTtml.filter { it.timeUnits.isNotEmpty() }.forEach { line ->
        val spans = line.timeUnits.joinToString("") {
            """<span begin="${ttmlTime(parseTimeToMs(it.startTime))}" end="${ttmlTime(parseTimeToMs(it.endTime))}">${it.text.escapeXml()}</span>"""
        }
        val begin = ttmlTime(parseTimeToMs(line.timeUnits.first().startTime))
        val end = ttmlTime(parseTimeToMs(line.timeUnits.last().endTime))
        // A background line's spans are wrapped in an x-bg span. Read back, that paragraph has no
        // direct unit spans, so parseTtmlLyrics again yields only a background line.
        if (line.agentType == LyricAgentType.BACKGROUND) {
            append("""<p begin="$begin" end="$end" ttm:agent="v1"><span ttm:role="x-bg">$spans</span></p>""")
        } else {
            // Right-side lines are written as v2 and all other non-background lines as v1.
            val agent = if (line.agentType == LyricAgentType.RIGHT) "v2" else "v1"
            val translation = if (line.translation.isEmpty()) "" else """<span ttm:role="x-translation">${line.translation.escapeXml()}</span>"""
            append("""<p begin="$begin" end="$end" ttm:agent="$agent">$spans$translation</p>""")
        }
    }
    append("</div></body></tt>")
}
