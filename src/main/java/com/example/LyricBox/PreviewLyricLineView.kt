/*
 * Converts timed lyric lines into millisecond-based preview data and draws one such line in
 * Compose. toPreviewLines turns each time unit into a word with a begin time and a duration, and
 * sets each line's span from its words. PreviewLyricLineView compares the playback time it
 * receives against those spans on every recomposition. The line span picks the weight,
 * alignment-independent alpha and highlight. Each word's begin picks its colour, and a per-line
 * WordLiftAnimator supplies a vertical lift offset for the word.
 */
package com.example.LyricBox

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

// 预览中的一个词：开始时间、时长（毫秒）与文字
data class NewPreviewLyricWord(val begin: Long, val duration: Long, val text: String)

/**
 * begin and end are in milliseconds and define the half-open interval in which the line counts as
 * current.
 */
data class PreviewLyricLineData(
    val words: List<NewPreviewLyricWord>,
    val begin: Long,
    val end: Long,
    val translation: String,
    val agentType: LyricAgentType
)

/**
 * Lines with no time units are dropped first, so words.first() and maxOf below never run on an
 * empty list.
 */
fun List<LyricLine>.toPreviewLines(): List<PreviewLyricLineData> = filter { it.timeUnits.isNotEmpty() }.map { line ->
    val words = line.timeUnits.map {
        val begin = parseTimeToMs(it.startTime)
        // A unit whose end is before its start gets duration 0 rather than a negative one, e.g.
        // start 1200, end 1000 gives 0.
        NewPreviewLyricWord(begin, (parseTimeToMs(it.endTime) - begin).coerceAtLeast(0L), it.text)
    }
    // begin is the first word's begin, while end is the largest word end: words (0, 500) and (300,
    // 100) give begin 0 and end 500.
    PreviewLyricLineData(words, words.first().begin, words.maxOf { it.begin + it.duration }, line.translation, line.agentType)
}

/** 预览中的一行：播放中的行高亮，已唱到的词抬起并着色；点击跳转到该行。 */
@Composable
fun PreviewLyricLineView(
    data: PreviewLyricLineData,
    currentTime: Long,
    showTranslation: Boolean,
    isDarkTheme: Boolean,
    fontSize: TextUnit,
    onClick: () -> Unit
) {
    // Keyed on data, so the animator survives recompositions of the same line and is rebuilt when
    // the line changes.
    val animator = remember(data) { WordLiftAnimator() }
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    // Half-open check: at currentTime equal to data.end the line is no longer current.
    val isCurrent = currentTime >= data.begin && currentTime < data.end
    val sung = if (isDarkTheme) Color.White else Color.Black
    // Not-yet-sung words stay dimmer than sung ones, at 0.45 alpha in the current line and 0.3
    // elsewhere.
    val unsung = sung.copy(alpha = if (isCurrent) 0.45f else 0.3f)
    val style = TextStyle(fontSize = fontSize, fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal)
    val alignment = when (data.agentType) {
        LyricAgentType.RIGHT -> Alignment.End
        LyricAgentType.BACKGROUND -> Alignment.CenterHorizontally
        else -> Alignment.Start
    }
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp), horizontalAlignment = alignment) {
        FlowRow {
            data.words.forEach { word ->
                val size = measurer.measure(word.text, style).size
                val layout = WordLayout(word.text, size.width.toFloat(), size.height.toFloat())
                // The lift is in pixels and is negated below, so a positive lift moves the word
                // upward.
                val lift = animator.getLiftOffset(word, currentTime, density)
                Text(
                    layout.text,
                    Modifier.width(with(density) { layout.width.toDp() }).offset { IntOffset(0, -lift.toInt()) },
                    color = if (currentTime >= word.begin) sung else unsung,
                    style = style
                )
            }
        }
        // The translation uses the unsung colour and is hidden when it is empty even if
        // showTranslation is true.
        if (showTranslation && data.translation.isNotEmpty()) {
            Text(data.translation, color = unsung, fontSize = fontSize * 0.7f, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
