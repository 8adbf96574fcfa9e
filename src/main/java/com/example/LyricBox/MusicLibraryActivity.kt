/*
 * Hosts the music library screen in Compose. All UI state lives in snapshot-state fields of the
 * activity, so the composables read them directly while the click handlers and helper objects
 * write them. On start the JSON cache from MusicLibrary.kt is shown if it has entries, otherwise a
 * storage scan starts. Multi-select actions (batch rename, batch lyric matching, batch editing)
 * work on selectedFiles, and whenever the metadata editor returns, the paths recorded before it
 * was launched are refreshed in the list. The companion object holds a process-wide bitmap cache
 * that list rows read and fill.
 */
package com.example.LyricBox

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.LruCache
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.example.LyricBox.ui.theme.歌词转换Theme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 音乐库：扫描共享存储中的音频，排序、搜索、多选，点击歌曲打开选项或编辑元数据。 */
class MusicLibraryActivity : ComponentActivity() {
    /**
     * Lazy because getSharedPreferences needs the activity's base context, which is not attached
     * yet when fields are initialized.
     */
    private val preferences by lazy { getSharedPreferences("settings", MODE_PRIVATE) }
    /**
     * Every known file; displayAudioFiles is the filtered and sorted view that the list renders
     * and that the batch actions select from.
     */
    private val allAudioFiles = mutableStateListOf<AudioFile>()
    private val displayAudioFiles = mutableStateListOf<AudioFile>()
    private val sortType = mutableStateOf(SortType.FILE_NAME)
    private val sortOrder = mutableStateOf(SortOrder.ASC)
    private val searchQuery = mutableStateOf("")
    private val isScanning = mutableStateOf(false)
    /**
     * Pair of (current, total) shown in the scanning status line.
     */
    private val scanProgress = mutableStateOf(0 to 0)
    private val scanResultCount = mutableStateOf(0)
    private val isFromCache = mutableStateOf(false)
    private val showScanComplete = mutableStateOf(false)
    /**
     * Selection is kept by path, not by position, so it survives re-sorting and filtering.
     */
    private val selectedPaths = mutableStateSetOf<String>()
    private val lastSelectedIndices = mutableStateListOf<Int>()
    private val isMultiSelectMode = mutableStateOf(false)
    private val selectedAudio = mutableStateOf<AudioFile?>(null)
    private val showAudioOptionsDialog = mutableStateOf(false)
    /**
     * A plain field, not state: it only records which paths the next editor result should refresh,
     * and is set right before each editLauncher launch.
     */
    private var pathsToRefresh = listOf<String>()
    /**
     * A non-null config opens the rename preview dialog in BatchDialogs; setting it back to null
     * closes it.
     */
    private val batchRenameConfig = mutableStateOf<RenameConfig?>(null)
    private val batchRenamePreviewItems = mutableStateOf(listOf<RenamePreviewItem>())
    private val isRenaming = mutableStateOf(false)
    private val batchRenameProgress = mutableStateOf(0 to 0)
    private val batchRenameResult = mutableStateOf<RenameResult?>(null)
    private val showBatchRenameResult = mutableStateOf(false)
    private val batchLyricMatchConfig = mutableStateOf<BatchLyricMatchConfig?>(null)
    private val showBatchLyricMatch = mutableStateOf(false)
    /**
     * Set by the cancel button of the progress dialog and reset to false before each matching run;
     * it is handed to BatchLyricMatchLauncher.
     */
    private val isLyricsCancelled = mutableStateOf(false)
    private val batchLyricsMatchProgress = mutableStateOf(0 to 0)
    private val batchLyricMatchResult = mutableStateOf<BatchLyricMatchResult?>(null)
    private val isBatchLyricsMatching = mutableStateOf(false)
    private val showBatchLyricMatchResult = mutableStateOf(false)

    // 从编辑界面返回后刷新编辑过的文件的元数据
    private val editLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // The paths are copied before launching, since a later edit reassigns pathsToRefresh. The
        // result code is not checked, so these paths are refreshed even when the editor is left
        // without saving.
        val paths = pathsToRefresh
        lifecycleScope.launch {
            // Each edited path gets its own LibraryRefreshObserver, given both lists and the
            // current sort and search state.
            paths.forEach { LibraryRefreshObserver(this@MusicLibraryActivity, it, allAudioFiles, displayAudioFiles, sortType, sortOrder, searchQuery).run() }
        }
    }

    private fun editMetadata(path: String) {
        pathsToRefresh = listOf(path)
        // A single path goes under the audioPath extra; the batch edit entry uses audioPaths
        // instead.
        editLauncher.launch(Intent(this, SongMetadataEditActivity::class.java).putExtra("audioPath", path))
    }

    /**
     * Keeps the displayed order and leaves out selected paths that the current search hides, e.g.
     * a file selected before the query narrowed the list.
     */
    private fun selectedFiles() = displayAudioFiles.filter { it.path in selectedPaths }

    /**
     * Config and preview are set together so the preview always matches the chosen pattern;
     * picking another pattern in the dialog calls this again.
     */
    private fun setRenameConfig(config: RenameConfig) {
        batchRenameConfig.value = config
        batchRenamePreviewItems.value = buildRenamePreview(selectedFiles(), config)
    }

    private fun scan() {
        lifecycleScope.launch {
            // Launched in lifecycleScope so it ends with the activity; the launched coroutine's
            // own scope is passed on as this.
            runMusicLibraryScan(
                this@MusicLibraryActivity, preferences, allAudioFiles, isScanning, scanProgress, this, scanResultCount,
                isFromCache, showScanComplete, displayAudioFiles, sortType, sortOrder, searchQuery
            )
            // The cache notice is cleared only once runMusicLibraryScan returns.
            isFromCache.value = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // 先显示缓存的列表；没有缓存时直接扫描
        val cached = loadCachedAudioFiles(this)
        if (cached.isNotEmpty()) {
            allAudioFiles.addAll(cached)
            isFromCache.value = true
            // The display list is derived immediately so the first composition has rows without
            // waiting for a scan.
            updateDisplayFiles(allAudioFiles, displayAudioFiles, sortType, sortOrder, searchQuery)
        } else {
            scan()
        }
        setContent { 歌词转换Theme { Surface(Modifier.fillMaxSize()) { MusicLibraryScreen() } } }
    }

    @Composable
    private fun MusicLibraryScreen() {
        val scope = rememberCoroutineScope()
        val listState = rememberLazyListState()
        val showSortMenu = remember { mutableStateOf(false) }
        val embeddedLyrics = remember { mutableStateOf<String?>(null) }
        // The display list is not derived automatically; every sort or search change writes its
        // new value first and then calls this to rebuild it.
        val refreshDisplay = { updateDisplayFiles(allAudioFiles, displayAudioFiles, sortType, sortOrder, searchQuery) }

        Column(Modifier.fillMaxSize().padding(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("音乐库", Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
                TextButton(onClick = { scope.launch { scrollMusicLibraryToTop(listState) } }) { Text("顶部") }
                // The label shows the current sort type and order together.
                TextButton(onClick = { showSortMenu.value = true }) { Text("${sortType.value.displayName} ${sortOrder.value.displayName}") }
                DropdownMenu(showSortMenu.value, { showSortMenu.value = false }) {
                    // Type and order are separate choices in one menu; each writes its state,
                    // closes the menu and rebuilds the list.
                    SortType.entries.forEach { type ->
                        DropdownMenuItem(text = { Text(type.displayName) }, onClick = { sortType.value = type; showSortMenu.value = false; refreshDisplay() })
                    }
                    SortOrder.entries.forEach { order ->
                        DropdownMenuItem(text = { Text(order.displayName) }, onClick = { sortOrder.value = order; showSortMenu.value = false; refreshDisplay() })
                    }
                }
                // Disabled while isScanning is true.
                TextButton(enabled = !isScanning.value, onClick = { scan() }) { Text("扫描") }
            }
            // Each keystroke refilters at once; the clear icon appears only for a non-empty query
            // and restores the full list.
            OutlinedTextField(
                searchQuery.value, { searchQuery.value = it; refreshDisplay() }, Modifier.fillMaxWidth(), singleLine = true,
                placeholder = { SearchHint() },
                trailingIcon = { if (searchQuery.value.isNotEmpty()) IconButton(onClick = { searchQuery.value = ""; refreshDisplay() }) { clearIcon() } }
            )
            // Status precedence: scan progress first, then the completed count, then the cache
            // notice.
            if (isScanning.value) {
                Text("扫描中 ${scanProgress.value.first}/${scanProgress.value.second}")
                LinearProgressIndicator(Modifier.fillMaxWidth())
            } else if (showScanComplete.value) {
                Text("扫描完成，共 ${scanResultCount.value} 首")
            } else if (isFromCache.value) {
                Text("当前显示的是缓存的列表，点击扫描更新", style = MaterialTheme.typography.bodySmall)
            }
            // The batch toolbar is shown only in multi-select mode.
            if (isMultiSelectMode.value) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("已选 ${selectedPaths.size} 首", Modifier.weight(1f))
                    // Adds only displayed paths; selections hidden by the search stay as they
                    // were.
                    TextButton(onClick = { selectedPaths.addAll(displayAudioFiles.map { it.path }) }) { selectAllLabel() }
                    // Inverts within the displayed list: the new selection is the shown paths that
                    // were not selected, and the clear drops any selected path outside the view.
                    // E.g. with A, B, C shown and A selected, the result is B and C.
                    TextButton(onClick = {
                        val toSelect = displayAudioFiles.map { it.path }.filterNot { it in selectedPaths }
                        selectedPaths.clear()
                        selectedPaths.addAll(toSelect)
                    }) { invertSelectionLabel() }
                    // Clears the selection but stays in multi-select mode; the exit button next to
                    // it also leaves the mode.
                    TextButton(onClick = { selectedPaths.clear(); lastSelectedIndices.clear() }) { clearLabel() }
                    TextButton(onClick = { isMultiSelectMode.value = false; selectedPaths.clear(); lastSelectedIndices.clear() }) { undoIcon(); Text("退出") }
                    Box {
                        val showBatchMenu = remember { mutableStateOf(false) }
                        // The batch menu button stays disabled until at least one path is
                        // selected.
                        Button(onClick = { showBatchMenu.value = true }, enabled = selectedPaths.isNotEmpty()) { batchPencilIcon(); Text("批量") }
                        DropdownMenu(showBatchMenu.value, { showBatchMenu.value = false }) {
                            // Rename opens with the first pattern, and its preview is built from
                            // the selection right away.
                            DropdownMenuItem(text = { Text("批量重命名") }, onClick = {
                                showBatchMenu.value = false
                                setRenameConfig(RenameConfig(RENAME_PATTERNS[0]))
                            })
                            // Only opens the mode dialog; matching starts from that dialog's
                            // confirm button.
                            DropdownMenuItem(text = { Text("批量匹配歌词") }, onClick = { showBatchMenu.value = false; showBatchLyricMatch.value = true })
                            // The selected displayed paths are recorded before launching so the
                            // result callback refreshes exactly these; they reach the editor as a
                            // string array under audioPaths.
                            DropdownMenuItem(text = { Text("批量编辑") }, onClick = {
                                showBatchMenu.value = false
                                pathsToRefresh = selectedFiles().map { it.path }
                                editLauncher.launch(Intent(this@MusicLibraryActivity, SongMetadataEditActivity::class.java)
                                    .putStringArrayListExtra("audioPaths", ArrayList(pathsToRefresh)))
                            })
                        }
                    }
                }
            }
            Row(Modifier.weight(1f)) {
                // A copy taken once per composition, so the item count, the content types and the
                // row content all read the same list.
                val items = displayAudioFiles.toList()
                // Row click behavior comes from the songClickAction preference, with showOptions
                // supplied as the default.
                val itemContent = MusicLibraryItemContent(
                    items, displayAudioFiles, selectedPaths, preferences.getString("songClickAction", "showOptions")!!,
                    ::editMetadata, isMultiSelectMode, lastSelectedIndices, selectedAudio, showAudioOptionsDialog
                )
                LazyColumn(Modifier.weight(1f), state = listState) {
                    // Eight placeholder rows appear only while a scan runs and nothing is listed
                    // yet; they come before the real items.
                    if (isScanning.value && items.isEmpty()) {
                        items(8) { audioItemPlaceholder(it) }
                    }
                    items(items.size, contentType = ItemContentTypeByIndex({ null }, items)) { index ->
                        itemContent(this, index)
                    }
                }
                // The scrollbar shares the weighted row with the list and is sized by the same
                // item count.
                LibraryScrollbar(listState, items.size)
            }
        }

        // Read once so the dialog below works on one entry for this composition.
        val audio = selectedAudio.value
        if (showAudioOptionsDialog.value && audio != null) {
            // Keyed on the path, so opening a different song starts with no cover instead of the
            // previous one.
            val cover = remember(audio.path) { mutableStateOf<Bitmap?>(null) }
            // Decoding happens on IO and only when the entry has a cached cover path; the effect
            // restarts when the path changes.
            LaunchedEffect(audio.path) { audio.coverCachePath?.let { withContext(Dispatchers.IO) { loadDialogCover(it, cover) } } }
            // Every action button closes the dialog before doing its own work.
            val close = { showAudioOptionsDialog.value = false }
            AlertDialog(
                onDismissRequest = close,
                title = { Text(audio.displayTitle) },
                text = {
                    Column {
                        cover.value?.let { Image(it.asImageBitmap(), null, Modifier.size(160.dp)) }
                        Text("${audio.displayArtist} - ${audio.album}")
                        TextButton(onClick = { close(); editMetadata(audio.path) }) { editMetadataTitle() }
                        TextButton(onClick = {
                            close()
                            startActivity(lyricTimingIntent(this@MusicLibraryActivity, audio.path, audio.displayTitle, audio.artist, loadEmbeddedLyrics(audio).orEmpty()))
                        }) { Text("编辑歌词") }
                        // An empty string instead of null still opens the lyrics dialog, which
                        // then shows the no-lyrics message; null means the dialog is closed.
                        TextButton(onClick = { close(); embeddedLyrics.value = loadEmbeddedLyrics(audio) ?: "" }) { viewLabel() }
                    }
                },
                confirmButton = { TextButton(onClick = close) { closeLabelOptions() } }
            )
        }
        BatchDialogs()
        // A non-null value opens the lyrics dialog; dismissing or closing sets it back to null.
        embeddedLyrics.value?.let { lyrics ->
            AlertDialog(
                onDismissRequest = { embeddedLyrics.value = null },
                title = { Text("内嵌歌词") },
                text = { if (lyrics.isEmpty()) NoLyricsText() else Text(lyrics, Modifier.verticalScroll(rememberScrollState())) },
                confirmButton = { TextButton(onClick = { embeddedLyrics.value = null }) { closeLabelDialog() } }
            )
        }
    }

    @Composable
    private fun BatchDialogs() {
        // This scope belongs to BatchDialogs' composition and runs both the rename and the lyric
        // matching coroutines.
        val scope = rememberCoroutineScope()
        val config = batchRenameConfig.value
        // The preview hides while renaming so the progress dialog shows instead; the config stays
        // set until the rename finishes.
        if (config != null && !isRenaming.value) {
            val items = batchRenamePreviewItems.value
            val content = BatchRenamePreviewItemContent(items)
            AlertDialog(
                onDismissRequest = { batchRenameConfig.value = null },
                title = { Text("批量重命名") },
                text = {
                    Column {
                        RENAME_PATTERNS.forEach { pattern ->
                            TextButton(onClick = { setRenameConfig(RenameConfig(pattern)) }) {
                                // The current pattern is shown in brackets; tapping any pattern
                                // rebuilds the preview.
                                Text(if (pattern == config.pattern) "[$pattern]" else pattern)
                            }
                        }
                        LazyColumn(Modifier.height(240.dp)) {
                            items(items.size, contentType = BatchRenamePreviewContentType({ null }, items)) { with(content) { Content(it) } }
                        }
                    }
                },
                confirmButton = {
                    TextButton(onClick = {
                        scope.launch {
                            // The steps run in order inside one coroutine: rename, close the
                            // preview, refresh the lists from the rename result, then clear the
                            // selection.
                            BatchRenameLauncher(this@MusicLibraryActivity, isRenaming, batchRenamePreviewItems, batchRenameProgress,
                                batchRenameConfig, batchRenameResult, showBatchRenameResult).run()
                            batchRenameConfig.value = null
                            RenameFileRefresher(this@MusicLibraryActivity, allAudioFiles, batchRenameResult, displayAudioFiles, sortType, sortOrder, searchQuery).run()
                            selectedPaths.clear()
                        }
                    }) { confirmRenameLabel() }
                },
                dismissButton = { TextButton(onClick = { batchRenameConfig.value = null }) { cancelLabelRename() } }
            )
        }
        // One progress dialog serves both jobs; if both flags are set, the rename progress is
        // shown. Tapping outside does nothing.
        if (isRenaming.value || isBatchLyricsMatching.value) {
            val (current, total) = if (isRenaming.value) batchRenameProgress.value else batchLyricsMatchProgress.value
            AlertDialog(
                onDismissRequest = {},
                title = { if (isRenaming.value) renamingLabel() else matchingLabel() },
                text = { Column { if (isBatchLyricsMatching.value) matchingProgressLabel(); Text("$current/$total") } },
                confirmButton = {
                    if (isBatchLyricsMatching.value) TextButton(onClick = { isLyricsCancelled.value = true }) { cancelMatchLabel() }
                }
            )
        }
        val renameResult = batchRenameResult.value
        // The result dialog needs both the flag and a non-null result.
        if (showBatchRenameResult.value && renameResult != null) {
            val content = BatchRenameResultItemContent(renameResult.items)
            AlertDialog(
                onDismissRequest = { showBatchRenameResult.value = false },
                title = { Text("重命名完成：成功 ${renameResult.successCount}/${renameResult.items.size}") },
                text = {
                    LazyColumn(Modifier.height(240.dp)) {
                        items(renameResult.items.size, contentType = BatchRenameResultContentType({ null }, renameResult.items)) { with(content) { Content(it) } }
                    }
                },
                confirmButton = { TextButton(onClick = { showBatchRenameResult.value = false }) { closeLabelDetail() } }
            )
        }
        if (showBatchLyricMatch.value) {
            // Stays null until a mode is picked, which keeps the start button disabled.
            val overwrite = batchLyricMatchConfig.value?.overwrite
            AlertDialog(
                onDismissRequest = { showBatchLyricMatch.value = false },
                title = { Text("批量匹配歌词") },
                text = {
                    Row {
                        // A check mark shows the picked mode: the first button sets overwrite to
                        // false, the second to true.
                        TextButton(onClick = { batchLyricMatchConfig.value = BatchLyricMatchConfig(false) }) { if (overwrite == false) Text("✓") ; fillAllLabel() }
                        TextButton(onClick = { batchLyricMatchConfig.value = BatchLyricMatchConfig(true) }) { if (overwrite == true) Text("✓"); overwriteAllLabel() }
                    }
                },
                confirmButton = {
                    TextButton(enabled = overwrite != null, onClick = {
                        showBatchLyricMatch.value = false
                        isLyricsCancelled.value = false
                        isBatchLyricsMatching.value = true
                        batchLyricsMatchProgress.value = 0 to selectedPaths.size
                        scope.launch {
                            // The state is prepared before launch: dialog closed, cancel flag
                            // reset, matching flag on and progress set to 0 of the selected count,
                            // so the progress dialog appears at once. The !! relies on the start
                            // button being enabled only after a mode is picked.
                            BatchLyricMatchLauncher(this@MusicLibraryActivity, selectedFiles(), batchLyricMatchConfig.value!!, isLyricsCancelled,
                                batchLyricsMatchProgress, scope, batchLyricMatchResult, isBatchLyricsMatching, showBatchLyricMatchResult).run()
                        }
                    }) { startMatchLabel() }
                },
                dismissButton = { TextButton(onClick = { showBatchLyricMatch.value = false }) { cancelLabelDialog() } }
            )
        }
        val matchResult = batchLyricMatchResult.value
        if (showBatchLyricMatchResult.value && matchResult != null) {
            AlertDialog(
                onDismissRequest = { showBatchLyricMatchResult.value = false },
                title = { Text("匹配完成") },
                text = {
                    Column {
                        // Each line gives the count and then the names joined with an ideographic
                        // comma.
                        Text("已匹配 ${matchResult.matched.size}：${matchResult.matched.joinToString("、")}")
                        Text("已跳过 ${matchResult.skipped.size}：${matchResult.skipped.joinToString("、")}")
                        Text("失败 ${matchResult.failed.size}：${matchResult.failed.joinToString("、")}")
                    }
                },
                confirmButton = { TextButton(onClick = { showBatchLyricMatchResult.value = false }) { closeLabelDialog() } }
            )
        }
    }

    companion object {
        /**
         * Shared by every instance within the process; the capacity of 64 counts bitmaps, since
         * the default LruCache size of each entry is 1.
         */
        private val coverCache = LruCache<String, Bitmap>(64)

        /**
         * Keyed by cover cache path; a miss returns null.
         */
        fun getCoverFromCache(path: String): Bitmap? = coverCache.get(path)

        fun putCoverToCache(path: String, bitmap: Bitmap) {
            coverCache.put(path, bitmap)
        }

        /** 不超过目标尺寸的最大 2 的幂采样率。 */
        fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
            var inSampleSize = 1
            // Doubles the rate while both halved dimensions still reach the target. E.g. 1000x800
            // with a 48x48 target: 8 gives 62x50 after the next halving, so it becomes 16, and
            // 1000/32 = 31 is below 48, so 16 is returned. A source already smaller than the
            // target gets 1.
            while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2
            }
            return inSampleSize
        }
    }
}

/** 右侧滚动条：滚动或拖动时显示，拖动滑块跳到对应位置。 */
@Composable
private fun LibraryScrollbar(listState: androidx.compose.foundation.lazy.LazyListState, count: Int) {
    // Nothing is drawn for an empty list, which also keeps count - 1 at zero or above below.
    if (count == 0) return
    val scope = rememberCoroutineScope()
    val hideTimerJob = remember { mutableStateOf<Job?>(null) }
    val targetScrollbarAlpha = remember { mutableStateOf(0f) }
    val isDragging = remember { mutableStateOf(false) }
    val dragProgress = remember { mutableStateOf(0f) }
    val heightPx = remember { mutableStateOf(0) }
    // Eases toward the target alpha, so showing and hiding fade instead of jumping.
    val alpha by animateFloatAsState(targetScrollbarAlpha.value)
    // Thumb height in pixels, matching the 48.dp thumb drawn below.
    val thumbHeightPx = with(LocalDensity.current) { 48.dp.toPx() }
    // Runs when the first visible index changes: progress = index / last index, e.g. index 25 of
    // 51 items gives 25/50 = 0.5. The divisor is at least 1 so a single item does not divide by
    // zero, and while dragging the drag handler owns the progress.
    LaunchedEffect(listState.firstVisibleItemIndex) {
        if (!isDragging.value) {
            dragProgress.value = listState.firstVisibleItemIndex / (count - 1).coerceAtLeast(1).toFloat()
            // The bar is revealed only once the list has moved off its first item.
            if (listState.firstVisibleItemIndex > 0) resetHideTimer(scope, hideTimerJob, targetScrollbarAlpha)
        }
    }
    // A 24.dp touch strip wider than the 6.dp thumb; the drag handler is rebuilt whenever the
    // count or the measured height changes.
    Box(
        Modifier.fillMaxHeight().width(24.dp).alpha(alpha).onSizeChanged { heightPx.value = it.height }
            .pointerInput(count, heightPx.value, ScrollbarDragHandler(
                scope, hideTimerJob, targetScrollbarAlpha, isDragging, heightPx.value, thumbHeightPx, count - 1, dragProgress, listState
            ))
    ) {
        // Thumb top = progress × (track height − thumb height), so at 1.0 the thumb's bottom meets
        // the track's bottom.
        Box(
            Modifier.offset { IntOffset(0, (dragProgress.value * (heightPx.value - thumbHeightPx)).toInt()) }
                .width(6.dp).height(48.dp).background(MaterialTheme.colorScheme.primary)
        )
    }
}

/**
 * Grey row with the cover and title shapes of AudioFileItem, drawn with no song data.
 */
@Composable
fun AudioFileItemPlaceholder() {
    Row(Modifier.fillMaxWidth().padding(8.dp)) {
        Box(Modifier.size(48.dp).background(Color.LightGray))
        Box(Modifier.padding(start = 12.dp, top = 12.dp).width(160.dp).height(16.dp).background(Color.LightGray))
    }
}

/** 一行歌曲：封面、标题、歌手；多选模式下显示序号与复选框。 */
@Composable
fun AudioFileItem(
    metadata: AudioFile,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    isSelected: Boolean,
    isChecked: Boolean,
    index: Int?,
    onCheckedChange: (Boolean) -> Unit
) {
    // Decode target in pixels for the 48.dp cover.
    val sizePx = with(LocalDensity.current) { 48.dp.roundToPx() }
    // Starts from the in-memory cache, so a row scrolled back into view shows its cover without
    // touching disk; the state resets when the cover path changes.
    val cover = remember(metadata.coverCachePath) { mutableStateOf(metadata.coverCachePath?.let { MusicLibraryActivity.getCoverFromCache(it) }) }
    // Reads from disk only on a cache miss and only when the entry has a cover path.
    LaunchedEffect(metadata.coverCachePath) {
        val path = metadata.coverCachePath
        if (path != null && cover.value == null) withContext(Dispatchers.IO) { loadCoverBitmap(path, sizePx, cover) }
    }
    // Selected rows get the primary container background; taps and long presses go to
    // AudioFileItemTapHandler, which is rebuilt when metadata or onClick change.
    Row(
        Modifier.fillMaxWidth()
            .background(if (isSelected) MaterialTheme.colorScheme.primaryContainer else Color.Transparent)
            .pointerInput(metadata, onClick, AudioFileItemTapHandler(onLongClick, onClick))
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The number column appears only when index is non-null.
        if (index != null) Text("$index", Modifier.width(32.dp))
        val bitmap = cover.value
        if (bitmap != null) Image(bitmap.asImageBitmap(), null, Modifier.size(48.dp))
        else Box(Modifier.size(48.dp).background(Color.LightGray))
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(metadata.displayTitle, style = MaterialTheme.typography.titleSmall)
            Text(metadata.displayArtist, style = MaterialTheme.typography.bodySmall)
        }
        // isChecked decides whether the checkbox is shown at all; whether it is ticked comes from
        // isSelected.
        if (isChecked) Checkbox(isSelected, onCheckedChange)
    }
}
