package com.example.LyricBox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private val PLAYBACK_SPEEDS = listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f)

/**
 * 逐字打轴界面：音频的打开、转码、播放与跳转，歌词导入为打轴行并逐单元显示。
 */
@Composable
fun LyricTimingScreen(
    onBack: () -> Unit,
    onOpenAudio: () -> Unit,
    onPlayPause: (Boolean) -> Unit,
    onSeekTo: (Long) -> Unit,
    onSpeedChange: (Float) -> Unit,
    getCurrentPosition: () -> Long,
    getDuration: () -> Long,
    showConfirmDialog: Boolean,
    onShowConfirmDialogChange: (Boolean) -> Unit,
    hasLyrics: Boolean,
    onHasLyricsChange: (Boolean) -> Unit,
    showConvertDialog: Boolean,
    onShowConvertDialogChange: (Boolean) -> Unit,
    convertProgress: Int,
    convertMessage: String,
    audioImportCount: Int,
    sourceAudioPath: String,
    sourceTitle: String,
    sourceArtist: String,
    importedLyricsContent: String,
    importedLyricsFormat: Int,
    convertedAudioPath: String,
    playbackCompleted: Boolean,
    onPlaybackCompletedHandled: () -> Unit,
    showVerbatimLyricsOverwriteDialog: Boolean,
    onShowVerbatimLyricsOverwriteDialogChange: (Boolean) -> Unit,
    onImportVerbatimLyrics: (String) -> Unit,
    onImportTtmlLyrics: (String) -> Unit,
    onSearchVerbatimLyrics: (String) -> Unit,
    verbatimLyricsLines: List<LyricLine>,
    onVerbatimLyricsLinesChange: (List<LyricLine>) -> Unit,
    pendingVerbatimLyricsContent: String,
    onPendingVerbatimLyricsContentChange: (String) -> Unit,
    onManualConvert: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val isDarkTheme = MaterialTheme.colorScheme.background.luminance() < 0.5f
    val playing = remember { mutableStateOf(false) }
    val updateJob = remember { mutableStateOf<Job?>(null) }
    val currentTime = remember { mutableStateOf(0L) }
    val duration = remember { mutableLongStateOf(0L) }
    val speed = remember { mutableFloatStateOf(1.0f) }
    val selectedLineIndex = remember { mutableIntStateOf(-1) }
    val selectedWordIndex = remember { mutableIntStateOf(-1) }
    val followMode = remember { mutableStateOf(true) }
    val menuLineIndex = remember { mutableIntStateOf(-1) }
    val menuUnitIndex = remember { mutableIntStateOf(-1) }
    val showEditControlPanel = remember { mutableStateOf(false) }
    val lazyListState = rememberLazyListState()

    val playPause: (Boolean) -> Unit = { play ->
        playing.value = play
        onPlayPause(play)
        updateJob.value?.cancel()
        updateJob.value = if (play) scope.launch { pollCurrentTime(getCurrentPosition, currentTime) } else null
    }
    val seekTo: (Long) -> Unit = { position ->
        currentTime.value = position
        onSeekTo(position)
    }

    // 每次导入音频后重置播放状态并读取新的时长
    LaunchedEffect(audioImportCount) {
        updateJob.value?.cancel()
        playing.value = false
        currentTime.value = 0L
        duration.longValue = getDuration()
    }

    LaunchedEffect(playbackCompleted) {
        if (playbackCompleted) {
            updateJob.value?.cancel()
            playing.value = false
            currentTime.value = duration.longValue
            onPlaybackCompletedHandled()
        }
    }

    // 外部传入的歌词按格式转为打轴行：0 纯文本，1 LRC，2 增强 LRC，3 TTML
    LaunchedEffect(importedLyricsContent) {
        if (importedLyricsContent.isNotEmpty()) {
            when (importedLyricsFormat) {
                1, 2 -> onImportVerbatimLyrics(importedLyricsContent)
                3 -> onImportTtmlLyrics(importedLyricsContent)
                else -> parsePlainLyrics(importedLyricsContent).takeIf { it.isNotEmpty() }?.let {
                    onVerbatimLyricsLinesChange(it)
                    onHasLyricsChange(true)
                }
            }
        }
    }

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = { if (hasLyrics) onShowConfirmDialogChange(true) else onBack() }) { Text("返回") }
            Column(Modifier.weight(1f)) {
                Text(sourceTitle.ifEmpty { "歌词打轴" }, style = MaterialTheme.typography.titleMedium)
                if (sourceArtist.isNotEmpty()) Text(sourceArtist, style = MaterialTheme.typography.bodySmall)
                if (sourceAudioPath.isNotEmpty()) Text(File(sourceAudioPath).name, style = MaterialTheme.typography.bodySmall)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = onOpenAudio) { Text("打开音频") }
            Button(onClick = onManualConvert) { Text("转码") }
            Button(onClick = { onSearchVerbatimLyrics("$sourceTitle $sourceArtist".trim()) }) { Text("获取歌词") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { playPause(!playing.value) }) { Text(if (playing.value) "暂停" else "播放") }
            Text("${formatTimeMs(currentTime.value)} / ${formatTimeMs(duration.longValue)}", Modifier.padding(top = 12.dp))
        }
        Slider(
            value = currentTime.value.toFloat(),
            onValueChange = { seekTo(it.toLong()) },
            valueRange = 0f..duration.longValue.coerceAtLeast(1L).toFloat(),
            modifier = Modifier.fillMaxWidth()
        )
        Row {
            PLAYBACK_SPEEDS.forEach { value ->
                TextButton(onClick = { speed.floatValue = value; onSpeedChange(value) }) {
                    Text(if (speed.floatValue == value) "[${value}x]" else "${value}x")
                }
            }
        }
        LazyColumn(Modifier.weight(1f), state = lazyListState) {
            itemsIndexed(verbatimLyricsLines) { lineIndex, line ->
                val content = LyricUnitsContent(
                    line, lineIndex, playPause, seekTo, isDarkTheme, selectedLineIndex, selectedWordIndex,
                    currentTime, followMode, menuLineIndex, menuUnitIndex, showEditControlPanel, playing, updateJob, 56.dp
                )
                FlowRow(Modifier.fillMaxWidth().padding(vertical = 4.dp)) { content.Content(this) }
                if (line.translation.isNotEmpty()) Text(line.translation, style = MaterialTheme.typography.bodySmall)
            }
        }
    }

    if (showConvertDialog) {
        AlertDialog(
            onDismissRequest = {},
            title = { Text("音频转码") },
            text = {
                Column {
                    LinearProgressIndicator(progress = { convertProgress / 100f }, modifier = Modifier.fillMaxWidth())
                    Text(convertMessage)
                    if (convertProgress == 100 && convertedAudioPath.isNotEmpty()) Text(File(convertedAudioPath).name)
                }
            },
            confirmButton = { TextButton(onClick = { onShowConvertDialogChange(false) }) { Text("关闭") } }
        )
    }

    if (showConfirmDialog) {
        AlertDialog(
            onDismissRequest = { onShowConfirmDialogChange(false) },
            title = { Text("提示") },
            text = { Text("歌词尚未保存，确定要退出吗？") },
            confirmButton = { TextButton(onClick = { onShowConfirmDialogChange(false); onBack() }) { Text("退出") } },
            dismissButton = { TextButton(onClick = { onShowConfirmDialogChange(false) }) { Text("取消") } }
        )
    }

    if (showVerbatimLyricsOverwriteDialog) {
        AlertDialog(
            onDismissRequest = {},
            title = { Text("提示") },
            text = { Text("当前已有歌词，是否覆盖？") },
            confirmButton = {
                TextButton(onClick = {
                    onShowVerbatimLyricsOverwriteDialogChange(false)
                    if (importedLyricsFormat == 3) onImportTtmlLyrics(pendingVerbatimLyricsContent)
                    else onImportVerbatimLyrics(pendingVerbatimLyricsContent)
                }) { Text("确定") }
            },
            dismissButton = {
                TextButton(onClick = {
                    onShowVerbatimLyricsOverwriteDialogChange(false)
                    onPendingVerbatimLyricsContentChange("")
                }) { Text("取消") }
            }
        )
    }
}
