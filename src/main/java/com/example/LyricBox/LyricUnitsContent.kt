/*
 * Draws one lyric line as a row of boxed units inside a FlowRow, each showing start time, text and
 * end time. A unit gets a border when its line and position match the shared selection, and a tint
 * when the shared current time falls inside its span. For each unit it builds a
 * LyricUnitSeekAction for taps and a LyricUnitSelectAction for long presses. Both write into the
 * same MutableState objects this class holds, so selection, follow mode, panel and playback state
 * are shared with every line that receives them.
 */
package com.example.LyricBox

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Job

/**
 * Holds no state of its own. Every MutableState passed in is owned by the caller and handed on to
 * the per-unit actions.
 */
class LyricUnitsContent(
    private val lyricLine: LyricLine,
    private val lineIndex: Int,
    private val onPlayPause: (Boolean) -> Unit,
    private val onSeekTo: (Long) -> Unit,
    private val isDarkTheme: Boolean,
    private val selectedLineIndex: MutableState<Int>,
    private val selectedWordIndex: MutableState<Int>,
    private val currentTime: MutableState<Long>,
    private val followMode: MutableState<Boolean>,
    private val menuLineIndex: MutableState<Int>,
    private val menuUnitIndex: MutableState<Int>,
    private val showEditControlPanel: MutableState<Boolean>,
    private val playing: MutableState<Boolean>,
    private val updateJob: MutableState<Job?>,
    private val timestampMinWidth: Dp,
) {

    @Composable
    fun Content(scope: FlowRowScope) {
        // wordIndex counts every unit, blank ones included, so selection and menu indices stay
        // aligned with positions in timeUnits even though blank units draw nothing.
        lyricLine.timeUnits.forEachIndexed { wordIndex, timeUnit ->
            if (timeUnit.text.isNotBlank()) {
                // Both indices must match, so the same word position on another line is not
                // bordered.
                val isSelected =
                    lineIndex == selectedLineIndex.value && wordIndex == selectedWordIndex.value

                val startTimeMs = parseTimeToMs(timeUnit.startTime)
                val endTimeMs = parseTimeToMs(timeUnit.endTime)
                // The range is half-open: if one unit ends at 5000 and the next starts at 5000,
                // only the second is current at 5000 ms.
                val isCurrent = startTimeMs <= currentTime.value && currentTime.value < endTimeMs

                // Remembered per unit position in the loop, giving each unit its own double-tap
                // timer that survives recomposition.
                val lastClickTime = remember { mutableStateOf(0L) }

                // 长按选中单元并打开编辑面板；点击时检测双击并跳转
                val onSelectUnit = LyricUnitSelectAction(
                    lineIndex = lineIndex,
                    unitIndex = wordIndex,
                    onPlayPause = onPlayPause,
                    followMode = followMode,
                    menuLineIndex = menuLineIndex,
                    menuUnitIndex = menuUnitIndex,
                    selectedLineIndex = selectedLineIndex,
                    selectedWordIndex = selectedWordIndex,
                    showEditControlPanel = showEditControlPanel,
                    playing = playing,
                    updateJob = updateJob,
                )
                val onSeekToUnitStart = LyricUnitSeekAction(
                    lineIndex = lineIndex,
                    unitIndex = wordIndex,
                    timeUnit = timeUnit,
                    onSeekTo = onSeekTo,
                    followMode = followMode,
                    lastClickTime = lastClickTime,
                    selectedLineIndex = selectedLineIndex,
                    selectedWordIndex = selectedWordIndex,
                    currentTime = currentTime,
                )


                // Modifier order matters. The clip and click area cover the outer 4 dp, the border
                // and tint are drawn inside that, and the text sits a further 8 dp in.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .combinedClickable(
                            onLongClick = onSelectUnit,
                            onClick = onSeekToUnitStart
                        )
                        .padding(4.dp)
                        .then(
                            if (isSelected) Modifier.border(
                                2.dp,
                                MaterialTheme.colorScheme.primary,
                                RoundedCornerShape(8.dp)
                            )
                            else Modifier
                        )
                        .background(
                            color = if (isCurrent) Color(if (isDarkTheme) 0x406200EE else 0x206200EE) else Color.Transparent,
                            shape = RoundedCornerShape(8.dp)
                        )
                        .padding(8.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Both time labels share a minimum width so units with short timestamps
                        // keep a steady width.
                        Text(
                            text = timeUnit.startTime,
                            fontSize = 12.sp,
                            color = if (isDarkTheme) Color(0xFF81C784) else Color(0xFF2E7D32),
                            modifier = Modifier.widthIn(min = timestampMinWidth)
                        )
                        Text(
                            text = timeUnit.text,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal
                        )
                        Text(
                            text = timeUnit.endTime,
                            fontSize = 12.sp,
                            color = if (isDarkTheme) Color(0xFFEF5350) else Color(0xFFC62828),
                            modifier = Modifier.widthIn(min = timestampMinWidth)
                        )
                    }
                }
            }
        }
    }
}
