/*
 * A word-by-word lyric timing editor. Lyric lines, audio paths, dialog flags and import content
 * come in as parameters, and every change goes back out through callbacks. Playback position,
 * selection, follow mode, the undo stack and the sheet and menu state are local remembered state.
 * playPause starts or cancels a polling job that updates currentTime. A follow effect selects the
 * unit whose time range contains currentTime. Edits go through applyEdit, which returns the old
 * value; edit pushes old and new values onto undoStack, and undo applies the old value again.
 * Lyrics from the input sheets, the embedded tag, a sibling .ttml file or importedLyricsContent
 * all go through importLyrics, which may wait for the overwrite dialog first.
 */
package com.example.LyricBox

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Speed choices for the speed row; the chosen one is shown in brackets.
 */
private val PLAYBACK_SPEEDS = listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f)

// 导入歌词的输入面板：0 纯文本，1 SPL 逐字 LRC，2 增强 LRC，3 TTML，4 翻译
private val INPUT_SHEET_TITLES = listOf("粘贴纯文本歌词", "粘贴SPL逐字歌词", "粘贴增强LRC/ELRC歌词", "粘贴TTML歌词", "导入翻译（每行对应一行歌词）")
/**
 * The button index becomes inputSheet's value, which indexes INPUT_SHEET_TITLES. Indexes 0 to 3
 * also equal the format codes that importLyrics takes.
 */
private val INPUT_SHEET_BUTTONS = listOf("纯文本", "SPL", "ELRC", "TTML", "导入翻译")
/**
 * Indexed by LyricAgentType ordinal (LEFT, RIGHT, BACKGROUND), so this order must match the enum.
 */
private val AGENT_LABELS = listOf("左", "右", "背景")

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
    val context = LocalContext.current
    // The theme counts as dark when the background luminance is below 0.5.
    val isDarkTheme = MaterialTheme.colorScheme.background.luminance() < 0.5f
    val playing = remember { mutableStateOf(false) }
    val updateJob = remember { mutableStateOf<Job?>(null) }
    val currentTime = remember { mutableStateOf(0L) }
    val duration = remember { mutableLongStateOf(0L) }
    val speed = remember { mutableFloatStateOf(1.0f) }
    // -1 means no line or unit is selected.
    val selectedLineIndex = remember { mutableIntStateOf(-1) }
    val selectedWordIndex = remember { mutableIntStateOf(-1) }
    val followMode = remember { mutableStateOf(true) }
    // The menu and translation-dialog indexes use -1 for "closed".
    val menuLineIndex = remember { mutableIntStateOf(-1) }
    val menuUnitIndex = remember { mutableIntStateOf(-1) }
    val translationMenuLineIndex = remember { mutableIntStateOf(-1) }
    val showEditControlPanel = remember { mutableStateOf(false) }
    val undoStack = remember { mutableStateListOf<UndoAction>() }
    // -1 means no input sheet is open; any other value is the index of the open sheet.
    val inputSheet = remember { mutableIntStateOf(-1) }
    // Holds the format of content waiting for the overwrite dialog, or -1 when none is waiting.
    val pendingFormat = remember { mutableIntStateOf(-1) }
    val lazyListState = rememberLazyListState()
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val pagerState = rememberPagerState { 2 }
    val previewListState = rememberLazyListState()
    val showTranslation = remember { mutableStateOf(true) }
    val previewFontSize = remember { mutableStateOf(20.sp) }
    val embedResultSuccess = remember { mutableStateOf(false) }
    val embedResultMessage = remember { mutableStateOf("") }
    val needStoragePermission = remember { mutableStateOf(false) }
    val showEmbedResultDialog = remember { mutableStateOf(false) }
    // The nudge and seek step comes from the shared "settings" preferences, defaulting to 100 ms,
    // and is read again on every recomposition.
    val stepMs = context.getSharedPreferences("settings", 0).getLong("fastForwardTime", 100L)
    // Gives a MutableState view of the parameter list: reads return verbatimLyricsLines and writes
    // go to the callback. A new wrapper is created on each recomposition and it holds no state of
    // its own.
    val lyricLines = object : MutableState<List<LyricLine>> {
        override var value: List<LyricLine>
            get() = verbatimLyricsLines
            set(lines) = onVerbatimLyricsLinesChange(lines)
        override fun component1() = value
        override fun component2() = onVerbatimLyricsLinesChange
    }

    // The previous poll job is cancelled before any new one starts, so at most one job updates
    // currentTime.
    val playPause: (Boolean) -> Unit = { play ->
        playing.value = play
        onPlayPause(play)
        updateJob.value?.cancel()
        updateJob.value = if (play) scope.launch { pollCurrentTime(getCurrentPosition, currentTime) } else null
    }
    // currentTime is set right away, so the slider and follow effect respond before the next poll.
    val seekTo: (Long) -> Unit = { position ->
        currentTime.value = position
        onSeekTo(position)
    }

    // 按格式把歌词转为打轴行：0 纯文本，1/2 LRC，3 TTML；已有歌词时先询问是否覆盖
    fun importLyrics(content: String, format: Int, askFirst: Boolean) {
        // With askFirst and existing lyrics, the content and format are stored and the overwrite
        // dialog opens. Its confirm button calls this again with askFirst false.
        if (askFirst && hasLyrics) {
            pendingFormat.intValue = format
            onPendingVerbatimLyricsContentChange(content)
            onShowVerbatimLyricsOverwriteDialogChange(true)
            return
        }
        // Undo entries refer to line and unit indexes of the old lyrics, so they are cleared on
        // every import.
        undoStack.clear()
        when (format) {
            1, 2 -> onImportVerbatimLyrics(content)
            3 -> onImportTtmlLyrics(content)
            else -> parsePlainLyrics(content).takeIf { it.isNotEmpty() }?.let {
                onVerbatimLyricsLinesChange(it)
                onHasLyricsChange(true)
                onPendingVerbatimLyricsContentChange("")
            }
        }
    }

    // 修改一行或一个单元，返回旧值；撤销时以旧值再次调用
    fun applyEdit(type: UndoActionType, lineIndex: Int, unitIndex: Int, value: Any?): Any? {
        // Reads the parameter list, so it sees only changes the caller has already passed back in.
        val lines = verbatimLyricsLines.toMutableList()
        val line = lines[lineIndex]
        val units = line.timeUnits.toMutableList()
        // Line-level edits use unitIndex -1, which getOrNull turns into null. unit is dereferenced
        // only for unit edits.
        val unit = units.getOrNull(unitIndex)
        val old = when (type) {
            UndoActionType.START_TIME -> unit?.startTime
            UndoActionType.END_TIME -> unit?.endTime
            UndoActionType.TEXT -> unit?.text
            UndoActionType.AGENT -> line.agentType
            UndoActionType.TRANSLATION -> line.translation
        }
        lines[lineIndex] = when (type) {
            UndoActionType.AGENT -> line.copy(agentType = value as LyricAgentType)
            UndoActionType.TRANSLATION -> line.copy(translation = value as String)
            else -> {
                units[unitIndex] = when (type) {
                    UndoActionType.START_TIME -> unit!!.copy(startTime = value as String)
                    UndoActionType.END_TIME -> unit!!.copy(endTime = value as String)
                    else -> unit!!.copy(text = value as String)
                }
                line.copy(timeUnits = units)
            }
        }
        // The whole updated list goes out through the callback, and the old value is returned for
        // the undo entry.
        onVerbatimLyricsLinesChange(lines)
        return old
    }

    fun edit(type: UndoActionType, lineIndex: Int, unitIndex: Int, value: Any?) {
        // The undo entry holds both the old value returned by applyEdit and the new one.
        undoStack += UndoAction(type, lineIndex, unitIndex, applyEdit(type, lineIndex, unitIndex, value), value)
    }

    // Moves to the next unit of the line, or to the first unit of the next line. It stays put at
    // the last unit of the last line and does nothing when no line is selected.
    fun selectNextUnit() {
        val line = verbatimLyricsLines.getOrNull(selectedLineIndex.intValue) ?: return
        if (selectedWordIndex.intValue + 1 < line.timeUnits.size) {
            selectedWordIndex.intValue++
        } else if (selectedLineIndex.intValue + 1 < verbatimLyricsLines.size) {
            selectedLineIndex.intValue++
            selectedWordIndex.intValue = 0
        }
    }

    // 每次导入音频后重置播放状态并读取新的时长
    LaunchedEffect(audioImportCount) {
        // Also runs on first composition. Each audio import cancels polling, rewinds to 0 and
        // reads the new duration.
        updateJob.value?.cancel()
        playing.value = false
        currentTime.value = 0L
        duration.longValue = getDuration()
    }

    // At completion, polling stops and the position is pinned to the duration; the caller is then
    // told so it can clear its flag.
    LaunchedEffect(playbackCompleted) {
        if (playbackCompleted) {
            updateJob.value?.cancel()
            playing.value = false
            currentTime.value = duration.longValue
            onPlaybackCompletedHandled()
        }
    }

    LaunchedEffect(importedLyricsContent) {
        // Content passed in by the caller is imported without asking, so it replaces any current
        // lyrics.
        if (importedLyricsContent.isNotEmpty()) importLyrics(importedLyricsContent, importedLyricsFormat, false)
    }

    // 跟随模式：选中播放中的单元，并把所在行滚动到顶部
    LaunchedEffect(currentTime.value, followMode.value) {
        // Follow mode moves the selection only while playing; a paused position never changes it.
        if (!followMode.value || !playing.value) return@LaunchedEffect
        verbatimLyricsLines.forEachIndexed { lineIndex, line ->
            val unitIndex = line.timeUnits.indexOfFirst {
                // The range is half-open, start inclusive and end exclusive; a unit whose end is
                // not after its start never matches. The first match in document order wins.
                parseTimeToMs(it.startTime) <= currentTime.value && currentTime.value < parseTimeToMs(it.endTime)
            }
            if (unitIndex >= 0) {
                val lineChanged = selectedLineIndex.intValue != lineIndex
                selectedLineIndex.intValue = lineIndex
                selectedWordIndex.intValue = unitIndex
                // Scrolling happens only when the line changes, so moving between units of one
                // line does not scroll again.
                if (lineChanged) scrollToSelectedLine(lazyListState, selectedLineIndex)
                return@LaunchedEffect
            }
        }
    }

    // 预览：播放中的行保持在顶部
    val previewLines = verbatimLyricsLines.toPreviewLines()
    // Index of the last preview line already begun, or -1 before the first one starts.
    val currentPreviewLine = previewLines.indexOfLast { it.begin <= currentTime.value }
    LaunchedEffect(currentPreviewLine) {
        // The preview scrolls only while the preview page is showing.
        if (currentPreviewLine >= 0 && pagerState.currentPage == 1) LyricPreviewScrollToLine(previewListState, currentPreviewLine)(this)
    }

    // Each time the sheet index changes, the matching helper runs with the shared sheetState; -1
    // matches no branch.
    LaunchedEffect(inputSheet.intValue) {
        when (inputSheet.intValue) {
            0 -> showLyricInputSheet(sheetState)
            1 -> ShowSplLrcInputSheet(sheetState)(this)
            2 -> ShowElrcInputSheet(sheetState)(this)
            3 -> ShowTtmlInputSheet(sheetState)(this)
            4 -> ShowImportTranslationSheet(sheetState)(this)
        }
    }

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Back asks for confirmation only when lyrics exist; otherwise it leaves at once.
            TextButton(onClick = { if (hasLyrics) onShowConfirmDialogChange(true) else onBack() }) { Text("返回") }
            Column(Modifier.weight(1f)) {
                Text(sourceTitle.ifEmpty { "歌词打轴" }, style = MaterialTheme.typography.titleMedium)
                if (sourceArtist.isNotEmpty()) Text(sourceArtist, style = MaterialTheme.typography.bodySmall)
                if (sourceAudioPath.isNotEmpty()) Text(File(sourceAudioPath).name, style = MaterialTheme.typography.bodySmall)
            }
            // Undo pops the last entry and applies its old value without recording a new entry, so
            // there is no redo.
            TextButton(onClick = {
                val old = undoStack.removeLastOrNull() ?: return@TextButton
                applyEdit(old.actionType, old.lineIndex, old.unitIndex, old.oldValue)
            }, enabled = undoStack.isNotEmpty()) { Text("撤销") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = onOpenAudio) { Text("打开音频") }
            Button(onClick = onManualConvert) { Text("转码") }
            // The search keyword is "title artist" trimmed.
            Button(onClick = { onSearchVerbatimLyrics("$sourceTitle $sourceArtist".trim()) }) { Text("获取歌词") }
        }
        // 把打轴结果生成歌词文本并嵌入音频文件
        Row {
            // The button index picks the format: 0 word-level LRC, 1 line-level LRC, 2 TTML. The
            // text is generated from the lines captured at the click, inside an IO coroutine.
            listOf("嵌入逐字LRC", "嵌入逐行LRC", "嵌入TTML").forEachIndexed { kind, label ->
                TextButton(enabled = verbatimLyricsLines.isNotEmpty(), onClick = {
                    val lines = verbatimLyricsLines
                    scope.launch(Dispatchers.IO) {
                        when (kind) {
                            0 -> writeLrcEmbedTask(sourceAudioPath, context, lines.toWordLrc(), embedResultSuccess, embedResultMessage, needStoragePermission, showEmbedResultDialog)
                            1 -> writeLineLrcEmbedTask(sourceAudioPath, context, lines.toLineLrc(), embedResultSuccess, embedResultMessage, needStoragePermission, showEmbedResultDialog)
                            else -> writeTtmlEmbedTask(sourceAudioPath, context, lines.toTtml(), embedResultSuccess, embedResultMessage, needStoragePermission, showEmbedResultDialog)
                        }
                    }
                }) { Text(label) }
            }
        }
        FlowRow {
            INPUT_SHEET_BUTTONS.forEachIndexed { index, label ->
                TextButton(onClick = { inputSheet.intValue = index }) { Text(label) }
            }
            // lyricsFormat returns only 0, 1 or 3, so embedded enhanced LRC arrives as code 1,
            // which takes the same LRC callback as code 2.
            TextButton(onClick = {
                readAudioLyrics(sourceAudioPath)?.let { importLyrics(it, lyricsFormat(it), true) }
            }) { Text("内嵌歌词") }
            // Looks for a .ttml file with the same name next to the audio: /m/song.mp3 gives
            // /m/song.ttml.
            TextButton(onClick = {
                val audio = File(sourceAudioPath)
                readTtmlText(File(audio.parentFile, audio.nameWithoutExtension + ".ttml"))?.let { importLyrics(it, 3, true) }
            }) { Text("TTML文件") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { playPause(!playing.value) }) { Text(if (playing.value) "暂停" else "播放") }
            // Seeks are clamped to 0 through the duration; with a 100 ms step at 0:00.050, rewind
            // gives 0.
            TextButton(onClick = { seekTo((currentTime.value - stepMs).coerceAtLeast(0L)) }) { Text("快退") }
            TextButton(onClick = { seekTo((currentTime.value + stepMs).coerceAtMost(duration.longValue)) }) { Text("快进") }
            Text("${formatTimeMs(currentTime.value)} / ${formatTimeMs(duration.longValue)}", Modifier.padding(top = 12.dp))
        }
        // The upper bound is at least 1 so the slider range is never 0 to 0 before a duration is
        // known.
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
        // Page 0 is the editor and page 1 the preview; the tab follows the pager's current page.
        TabRow(selectedTabIndex = pagerState.currentPage) {
            listOf("编辑", "预览").forEachIndexed { page, label ->
                Tab(selected = pagerState.currentPage == page, onClick = { scope.launch { ScrollPagerToPage(pagerState, page)(this) } }) {
                    Text(label, Modifier.padding(12.dp))
                }
            }
        }
        HorizontalPager(pagerState, Modifier.weight(1f), verticalAlignment = Alignment.Top) { page ->
            if (page == 1) {
                Column {
                    Row {
                        TextButton(onClick = { showTranslation.value = !showTranslation.value }) { Text(if (showTranslation.value) "隐藏翻译" else "显示翻译") }
                        TextButton(onClick = { previewFontSize.value = (previewFontSize.value.value - 2).sp }) { Text("A-") }
                        TextButton(onClick = { previewFontSize.value = (previewFontSize.value.value + 2).sp }) { Text("A+") }
                    }
                    // Tapping a preview line seeks to that line's begin.
                    val item = LyricPreviewItem(previewLines, currentTime.value, isDarkTheme, { seekTo(previewLines[it].begin) }, showTranslation, previewFontSize)
                    LazyColumn(state = previewListState) {
                        items(previewLines.size, LyricPreviewItemKey({ index, _ -> index }, previewLines), LyricPreviewItemContentType(previewLines)) { index ->
                            item(this, index)
                        }
                    }
                }
            } else {
                LazyColumn(Modifier.fillMaxSize(), state = lazyListState) {
                    items(
                        count = verbatimLyricsLines.size,
                        key = LyricTimingIndexedKey({ index, _ -> index }, verbatimLyricsLines),
                        contentType = LyricTimingIndexedContentType(verbatimLyricsLines)
                    ) { lineIndex ->
                        val line = verbatimLyricsLines[lineIndex]
                        // The agent menu flag is remembered per row.
                        val agentMenu = remember { mutableStateOf(false) }
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            // 点击行号选中该行第一个单元
                            Text("${lineIndex + 1}", Modifier.padding(8.dp).pointerInput(lineIndex, LyricLineTapHandler {
                                followMode.value = false
                                selectedLineIndex.intValue = lineIndex
                                selectedWordIndex.intValue = 0
                            }))
                            TextButton(onClick = { agentMenu.value = true }) { Text(AGENT_LABELS[line.agentType.ordinal]) }
                            DropdownMenu(expanded = agentMenu.value, onDismissRequest = { agentMenu.value = false }) {
                                AGENT_LABELS.forEachIndexed { index, label ->
                                    DropdownMenuItem(text = { Text(label) }, onClick = {
                                        agentMenu.value = false
                                        undoStack += UndoAction(UndoActionType.AGENT, lineIndex, -1, line.agentType, LyricAgentType.entries[index])
                                        LineAgentSelector(lineIndex, lyricLines)(index)
                                    })
                                }
                            }
                            TextButton(onClick = TranslationMenuAction(
                                lineIndex, playPause, translationMenuLineIndex, menuLineIndex, menuUnitIndex,
                                selectedLineIndex, selectedWordIndex, showEditControlPanel, playing, updateJob
                            )) { Text("翻译") }
                        }
                        val content = LyricUnitsContent(
                            line, lineIndex, playPause, seekTo, isDarkTheme, selectedLineIndex, selectedWordIndex,
                            currentTime, followMode, menuLineIndex, menuUnitIndex, showEditControlPanel, playing, updateJob, 56.dp
                        )
                        FlowRow(Modifier.fillMaxWidth().padding(vertical = 4.dp)) { content.Content(this) }
                        if (line.translation.isNotEmpty()) Text(line.translation, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
        if (showEditControlPanel.value) {
            // The panel renders only when the selection resolves to a unit. onNudge and the other
            // callbacks therefore index the lists directly.
            EditControlPanel(
                verbatimLyricsLines, selectedLineIndex.intValue, selectedWordIndex.intValue, followMode,
                onSetTime = { isStart ->
                    val type = if (isStart) UndoActionType.START_TIME else UndoActionType.END_TIME
                    edit(type, selectedLineIndex.intValue, selectedWordIndex.intValue, formatTimeMs(currentTime.value))
                    if (!isStart) selectNextUnit()
                },
                onNudge = { isStart, delta ->
                    val unit = verbatimLyricsLines[selectedLineIndex.intValue].timeUnits[selectedWordIndex.intValue]
                    val type = if (isStart) UndoActionType.START_TIME else UndoActionType.END_TIME
                    val time = parseTimeToMs(if (isStart) unit.startTime else unit.endTime) + delta * stepMs
                    edit(type, selectedLineIndex.intValue, selectedWordIndex.intValue, formatTimeMs(time.coerceAtLeast(0L)))
                },
                onEditText = { edit(UndoActionType.TEXT, selectedLineIndex.intValue, selectedWordIndex.intValue, it) },
                onClose = { showEditControlPanel.value = false }
            )
        }
    }

    // The sheet is composed only while an index is set, so its text state is remembered afresh
    // each time a sheet opens.
    if (inputSheet.intValue >= 0) {
        val text = remember { mutableStateOf("") }
        ModalBottomSheet(onDismissRequest = { inputSheet.intValue = -1 }, sheetState = sheetState) {
            Column(Modifier.padding(16.dp)) {
                Text(INPUT_SHEET_TITLES[inputSheet.intValue], style = MaterialTheme.typography.titleMedium)
                OutlinedTextField(text.value, { text.value = it }, Modifier.fillMaxWidth().padding(vertical = 8.dp).heightIn(max = 320.dp), minLines = 6)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = {
                        if (inputSheet.intValue == 4) {
                            // 每行翻译对应一行歌词，一次写入，逐行记录撤销
                            val translations = text.value.lines().filter { it.isNotBlank() }.map { it.trim() }
                            verbatimLyricsLines.forEachIndexed { i, line ->
                                translations.getOrNull(i)?.let { undoStack += UndoAction(UndoActionType.TRANSLATION, i, -1, line.translation, it) }
                            }
                            onVerbatimLyricsLinesChange(verbatimLyricsLines.mapIndexed { i, line ->
                                translations.getOrNull(i)?.let { line.copy(translation = it) } ?: line
                            })
                        } else {
                            // The other sheets pass their index as the format code and ask before
                            // overwriting.
                            importLyrics(text.value, inputSheet.intValue, true)
                        }
                        inputSheet.intValue = -1
                    }) { ImportText() }
                    TextButton(onClick = { inputSheet.intValue = -1 }) { CancelText() }
                }
            }
        }
    }

    // The dialog shows only while the index points at an existing line, so removing lines closes
    // it.
    if (translationMenuLineIndex.intValue in verbatimLyricsLines.indices) {
        val lineIndex = translationMenuLineIndex.intValue
        val line = verbatimLyricsLines[lineIndex]
        // The text state is keyed on the line index, so opening another line starts from that
        // line's own translation.
        val text = remember(lineIndex) { mutableStateOf(line.translation) }
        AlertDialog(
            onDismissRequest = { translationMenuLineIndex.intValue = -1 },
            title = { Text(line.timeUnits.joinToString("", transform = LyricLineTextFormatter)) },
            text = { OutlinedTextField(text.value, { text.value = it }, label = { Text("翻译") }) },
            confirmButton = {
                TextButton(onClick = {
                    edit(UndoActionType.TRANSLATION, lineIndex, -1, text.value)
                    translationMenuLineIndex.intValue = -1
                }) { ConfirmText() }
            },
            dismissButton = { TextButton(onClick = { translationMenuLineIndex.intValue = -1 }) { CancelText() } }
        )
    }

    if (showEmbedResultDialog.value) {
        val close = { showEmbedResultDialog.value = false }
        // When storage permission is needed, the dialog offers the all-files-access settings page
        // for this package instead of a result.
        if (needStoragePermission.value) {
            AlertDialog(
                onDismissRequest = close,
                title = { ComposableSingletons.SongMetadataEditActivityKt.renderNeedPermission() },
                text = { ComposableSingletons.SongMetadataEditActivityKt.renderAllFilesAccessNotice() },
                confirmButton = {
                    TextButton(onClick = {
                        close()
                        context.startActivity(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:${context.packageName}")))
                    }) { with(ComposableSingletons.SongMetadataEditActivityKt) { renderSetPermission() } }
                },
                dismissButton = { TextButton(onClick = close) { CancelText() } }
            )
        } else {
            AlertDialog(
                onDismissRequest = close,
                title = { if (embedResultSuccess.value) PromptTitleTwo() else ComposableSingletons.SongMetadataEditActivityKt.renderErrorText() },
                text = { Text(embedResultMessage.value) },
                confirmButton = { TextButton(onClick = close) { ConfirmTextTwo() } }
            )
        }
    }

    if (showConvertDialog) {
        AlertDialog(
            onDismissRequest = LyricTimingEmptyAction,
            title = { Text("音频转码") },
            text = {
                Column {
                    // Progress arrives as 0 to 100 and is scaled to the 0 to 1 the indicator
                    // expects.
                    LinearProgressIndicator(progress = { convertProgress / 100f }, modifier = Modifier.fillMaxWidth())
                    Text(convertMessage)
                    // The output file name is shown only when progress has reached 100 and a path
                    // is set.
                    if (convertProgress == 100 && convertedAudioPath.isNotEmpty()) Text(File(convertedAudioPath).name)
                }
            },
            confirmButton = { TextButton(onClick = { onShowConvertDialogChange(false) }) { Text("关闭") } }
        )
    }

    if (showConfirmDialog) {
        AlertDialog(
            onDismissRequest = { onShowConfirmDialogChange(false) },
            title = { PromptTitle() },
            text = { Text("歌词尚未保存，确定要退出吗？") },
            confirmButton = { TextButton(onClick = { onShowConfirmDialogChange(false); onBack() }) { Text("退出") } },
            dismissButton = { TextButton(onClick = { onShowConfirmDialogChange(false) }) { CancelText() } }
        )
    }

    if (showVerbatimLyricsOverwriteDialog) {
        AlertDialog(
            onDismissRequest = LyricTimingEmptyAction,
            title = { PromptDialogTitle() },
            text = { Text("当前已有歌词，是否覆盖？") },
            confirmButton = {
                TextButton(onClick = {
                    onShowVerbatimLyricsOverwriteDialogChange(false)
                    importLyrics(pendingVerbatimLyricsContent, pendingFormat.intValue.takeIf { it >= 0 } ?: importedLyricsFormat, false)
                    pendingFormat.intValue = -1
                }) { ConfirmText() }
            },
            dismissButton = {
                TextButton(onClick = {
                    onShowVerbatimLyricsOverwriteDialogChange(false)
                    onPendingVerbatimLyricsContentChange("")
                    pendingFormat.intValue = -1
                }) { CancelText() }
            }
        )
    }
}

/** 编辑控制面板：把选中单元的开始或结束设为当前播放时间、按步长微调、修改文字、开关跟随模式。 */
@Composable
private fun EditControlPanel(
    lines: List<LyricLine>,
    lineIndex: Int,
    unitIndex: Int,
    followMode: MutableState<Boolean>,
    onSetTime: (Boolean) -> Unit,
    onNudge: (Boolean, Int) -> Unit,
    onEditText: (String) -> Unit,
    onClose: () -> Unit,
) {
    // Renders nothing when the indexes do not resolve to a unit, for example -1 or a line removed
    // by an import.
    val unit = lines.getOrNull(lineIndex)?.timeUnits?.getOrNull(unitIndex) ?: return
    // Keyed on the selection and the unit's text, so the field resets when another unit is
    // selected or the text changes elsewhere, such as through undo.
    val text = remember(lineIndex, unitIndex, unit.text) { mutableStateOf(unit.text) }
    Column(Modifier.fillMaxWidth()) {
        Text("${unit.text}  ${unit.startTime} - ${unit.endTime}")
        FlowRow {
            TextButton(onClick = { onSetTime(true) }) { Text("设为开始") }
            TextButton(onClick = { onSetTime(false) }) { Text("设为结束") }
            TextButton(onClick = { onNudge(true, -1) }) { Text("开始-") }
            TextButton(onClick = { onNudge(true, 1) }) { Text("开始+") }
            TextButton(onClick = { onNudge(false, -1) }) { Text("结束-") }
            TextButton(onClick = { onNudge(false, 1) }) { Text("结束+") }
            TextButton(onClick = { followMode.value = !followMode.value }) { Text(if (followMode.value) "跟随：开" else "跟随：关") }
            TextButton(onClick = onClose) { Text("关闭") }
        }
        Row {
            OutlinedTextField(text.value, { text.value = it }, Modifier.weight(1f), singleLine = true)
            // Empty text is not allowed, so a unit can never be edited to "".
            TextButton(enabled = text.value.isNotEmpty(), onClick = { onEditText(text.value) }) { Text("修改文字") }
        }
    }
}
