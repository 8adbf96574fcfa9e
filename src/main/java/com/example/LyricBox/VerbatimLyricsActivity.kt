/*
 * Searches lyric sources for a keyword, ranks each hit by how well its title, artist and duration
 * fit, and shows the chosen song's lyrics in a bottom sheet. The sheet renders LRC text through
 * processLyrics according to four switches, then either copies it or returns it to the caller as
 * lyricsContent with a format label. Results are held as source groups: the grouped view toggles
 * each group open, and the flat view merges and re-sorts all songs by score. When a result carries
 * raw TTML, import uses that instead of the LRC text.
 */
package com.example.LyricBox

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.LyricBox.lyrics.LyricsService
import com.example.LyricBox.lyrics.api.AppleMusicApi
import com.example.LyricBox.lyrics.models.SongInfo
import com.example.LyricBox.lyrics.models.VerbatimLyricsResult
import com.example.LyricBox.ui.theme.歌词转换Theme
import com.github.houbb.opencc4j.util.ZhConverterUtil
import kotlin.math.abs
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 逐字歌词搜索：在各来源搜索关键词，选中结果查看歌词，复制或导入到打轴界面。 */
class VerbatimLyricsActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val keyword = intent.getStringExtra("autoSearchKeyword") ?: ""
        // Missing extras give an empty keyword and a zero duration; a zero duration removes the
        // duration part of the score, and the metadata editor sends only the keyword.
        val audioDuration = intent.getLongExtra("audioDuration", 0L)
        setContent {
            歌词转换Theme {
                Surface(Modifier.fillMaxSize()) {
                    VerbatimLyricsScreen(keyword, audioDuration) { content, format ->
                        setResult(RESULT_OK, Intent().putExtra("lyricsContent", content).putExtra("lyricsFormat", format))
                        finish()
                    }
                }
            }
        }
    }
}

/** 标题、歌手出现在关键词中各得 0.5、0.3，时长与音频相差越小越接近 0.2。 */
internal fun similarityScore(keyword: String, song: SongInfo, audioDuration: Long): Float {
    // Matching ignores case and checks whether the keyword contains the song's title or artist,
    // not the reverse; an empty title or artist never scores.
    val k = keyword.lowercase()
    val title = if (song.title.isNotEmpty() && k.contains(song.title.lowercase())) 0.5f else 0f
    val artist = if (song.artist.isNotEmpty() && k.contains(song.artist.lowercase())) 0.3f else 0f
    // The duration part falls linearly to zero over a 10-second difference, e.g. keyword "rain
    // band" with title "Rain", artist "Band" and durations 269000 and 271000 ms gives 0.5 + 0.3 +
    // 0.2 × 0.8 = 0.96.
    val duration = if (audioDuration > 0 && song.duration > 0) 0.2f * (1f - abs(audioDuration - song.duration) / 10_000f).coerceAtLeast(0f) else 0f
    return title + artist + duration
}

/**
 * Matches LRC header tags such as [ti:...] and credit lines with a lyricist, composer, arranger or
 * producer word before a colon, optionally after one timestamp, e.g. "[00:00.50]作曲：X".
 */
private val METADATA_LINE = Regex("""^\[(ti|ar|al|by|offset|length|re|ve|au):.*]$|^(\[[\d:.]+])?[^\]]*(作[词詞]|作曲|[编編]曲|[制製]作人|[词詞]|曲)\s*[:：].*$""")
/**
 * Captures a leading line timestamp, e.g. "[01:02.34]Hello" gives "01:02.34".
 */
private val LINE_TIME = Regex("""^\[(\d+:\d+(?:[.:]\d+)?)]""")
/**
 * Each match runs from an opening span carrying x-translation to the first closing span tag after
 * it, within one line.
 */
private val TTML_TRANSLATION = Regex("""<span[^>]*x-translation[^>]*>.*?</span>""")

/** 按选项处理 LRC 歌词：过滤元数据行、把翻译放在同一时间的原文之后、转换为简体。 */
internal fun processLyrics(result: VerbatimLyricsResult, withTranslation: Boolean, filterMetadata: Boolean, simplified: Boolean): String {
    // Blank lines are dropped before any other step.
    var lines = result.lyrics.orEmpty().lines().filter { it.isNotBlank() }
    if (filterMetadata) lines = lines.filterNot { METADATA_LINE.matches(it.trim()) }
    if (withTranslation && result.translation != null) {
        // Translations are keyed by exact timestamp text; blank ones are dropped, and a repeated
        // timestamp keeps the last one.
        val translations = result.translation.lines().mapNotNull { line ->
            LINE_TIME.find(line)?.let { it.groupValues[1] to line.substring(it.range.last + 1) }
        }.filter { it.second.isNotBlank() }.toMap()
        // Each line is followed by the translation with the same timestamp, e.g. "[00:12.00]Hello"
        // with "[00:12.00]Hi" gives two lines; untimed lines, and text that differs such as
        // 00:12.00 against 00:12.000, get none.
        lines = lines.flatMap { line ->
            val time = LINE_TIME.find(line)?.groupValues?.get(1)
            listOfNotNull(line, translations[time]?.let { "[$time]$it" })
        }
    }
    val text = lines.joinToString("\n")
    // Simplified conversion runs once, on the joined text.
    return if (simplified) ZhConverterUtil.toSimple(text) else text
}

@Composable
internal fun SongResultItem(result: SongSearchResult, onClick: () -> Unit, sourceMark: String? = null) {
    val song = result.songInfo
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text((sourceMark?.let { "[$it] " } ?: "") + song.title, style = MaterialTheme.typography.titleSmall)
            // The duration text is cut at its first '.'.
            Text("${song.artist} - ${song.album}  ${formatTimeMs(song.duration).substringBefore('.')}", style = MaterialTheme.typography.bodySmall)
        }
        // The score is shown as a truncated percentage, e.g. 0.96 shows 96%; a spinner replaces it
        // while the result is loading.
        if (result.isLoading) CircularProgressIndicator() else Text("${(result.similarityScore * 100).toInt()}%")
    }
}

/**
 * The same row, with the source's display name as a prefix mark.
 */
@Composable
internal fun SongResultItemWithSource(result: SongSearchResult, onClick: () -> Unit) =
    SongResultItem(result, onClick, result.songInfo.source.displayName)

@Composable
private fun VerbatimLyricsScreen(autoSearchKeyword: String, audioDuration: Long, onImport: (String, String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val lyricsService = remember { LyricsService(context) }
    val appleMusicApi = remember { AppleMusicApi() }
    val keyword = remember { mutableStateOf(autoSearchKeyword) }
    val sourceGroups = remember { mutableStateOf(emptyList<SourceGroup>()) }
    val isSearching = remember { mutableStateOf(false) }
    val groupBySource = remember { mutableStateOf(true) }
    val selectedSong = remember { mutableStateOf<SongSearchResult?>(null) }
    val bottomSheetRefreshKey = remember { mutableIntStateOf(0) }
    val showBottomSheet = remember { mutableStateOf(false) }
    val showTranslation = remember { mutableStateOf(false) }
    val filterMetadata = remember { mutableStateOf(true) }
    val keepTranslation = remember { mutableStateOf(false) }
    val convertToSimplified = remember { mutableStateOf(true) }

    fun search() {
        val query = keyword.value.trim()
        // A blank query does nothing and leaves the previous results shown.
        if (query.isEmpty()) return
        scope.launch {
            isSearching.value = true
            // Sources with no songs are dropped; within each group songs are sorted by score,
            // highest first, and carry no lyrics yet.
            sourceGroups.value = lyricsService.searchAll(query).filterValues { it.isNotEmpty() }.map { (source, songs) ->
                SourceGroup(source, source.displayName, songs.map { SongSearchResult(it, null, similarityScore = similarityScore(query, it, audioDuration)) }
                    .sortedByDescending { it.similarityScore })
            }
            isSearching.value = false
        }
    }

    // The search runs once, on first composition, with the passed keyword.
    LaunchedEffect(Unit) { search() }

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                keyword.value, { keyword.value = it }, Modifier.weight(1f), singleLine = true,
                placeholder = { SearchHint() },
                trailingIcon = { if (keyword.value.isNotEmpty()) IconButton(onClick = { keyword.value = "" }) { ClearIcon() } }
            )
            Button(onClick = { search() }, Modifier.padding(start = 8.dp)) { Text("搜索") }
        }
        TextButton(onClick = { groupBySource.value = !groupBySource.value }) { Text(if (groupBySource.value) "按来源分组" else "全部结果") }
        if (isSearching.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        LazyColumn(Modifier.weight(1f)) {
            if (groupBySource.value) {
                sourceGroups.value.forEach { group ->
                    item {
                        Text("${if (group.isExpanded) "▼" else "▶"} ${group.sourceName} (${group.songs.size})",
                            Modifier.fillMaxWidth().clickable {
                                // Toggling copies the group whose source matches and replaces the
                                // whole list, so the state change redraws it.
                                sourceGroups.value = sourceGroups.value.map { if (it.source == group.source) it.copy(isExpanded = !it.isExpanded) else it }
                            }.padding(8.dp), style = MaterialTheme.typography.titleMedium)
                    }
                    if (group.isExpanded) {
                        // Expanded groups render through groupItemsContent, which receives the
                        // selection and sheet states and a per-song action built by
                        // FetchGroupLyrics.
                        groupItemsContent(group.songs, scope, showTranslation, filterMetadata, keepTranslation, convertToSimplified, selectedSong, bottomSheetRefreshKey, showBottomSheet) { result ->
                            FetchGroupLyrics(result, appleMusicApi, context, lyricsService, sourceGroups, group, selectedSong, bottomSheetRefreshKey, showBottomSheet)(this)
                        }
                    }
                }
            } else {
                // The flat view merges every group and re-sorts by score across sources.
                songItemsContent(sourceGroups.value.flatMap { it.songs }.sortedByDescending { it.similarityScore }, scope,
                    showTranslation, filterMetadata, keepTranslation, convertToSimplified, selectedSong, bottomSheetRefreshKey, showBottomSheet) { result ->
                    SelectSongAction(result, this, showTranslation, filterMetadata, keepTranslation, convertToSimplified, appleMusicApi, context,
                        lyricsService, sourceGroups, selectedSong, bottomSheetRefreshKey, showBottomSheet)()
                }
            }
        }
    }

    val song = selectedSong.value
    // Changing bottomSheetRefreshKey recreates the sheet along with the state remembered inside
    // it; the sheet appears only when a song is selected.
    if (showBottomSheet.value && song != null) key(bottomSheetRefreshKey.intValue) {
        ModalBottomSheet(onDismissRequest = { showBottomSheet.value = false }, dragHandle = { DragHandle() }) {
            LyricsSheetContent(song, showTranslation, filterMetadata, keepTranslation, convertToSimplified, onImport)
        }
    }
}

@Composable
private fun LyricsSheetContent(
    song: SongSearchResult,
    showTranslation: MutableState<Boolean>,
    filterMetadata: MutableState<Boolean>,
    keepTranslation: MutableState<Boolean>,
    convertToSimplified: MutableState<Boolean>,
    onImport: (String, String) -> Unit
) {
    val context = LocalContext.current
    val copied = remember { mutableStateOf(false) }
    // The copied notice clears after two seconds; the effect restarts whenever copied changes.
    LaunchedEffect(copied.value) { if (copied.value) { delay(2000); copied.value = false } }
    val result = song.lyricsResult
    Column(Modifier.padding(16.dp)) {
        Text("${song.songInfo.title} - ${song.songInfo.artist}", style = MaterialTheme.typography.titleMedium)
        when {
            // A null lyricsResult means loading is still in progress.
            result == null -> CircularProgressIndicator()
            result.lyrics.isNullOrEmpty() -> if (result.error != null) Text(result.error, color = MaterialTheme.colorScheme.error) else NoLyricsText()
            else -> {
                // Showing translations and keeping them on import are separate switches, so what
                // is shown can differ from what is imported.
                listOf("显示翻译" to showTranslation, "过滤元数据" to filterMetadata, "导入时保留翻译" to keepTranslation, "转换为简体" to convertToSimplified)
                    .forEach { (label, state) ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(label, Modifier.weight(1f))
                            Switch(state.value, { state.value = it })
                        }
                    }
                // This displayed text is also what the copy button puts on the clipboard.
                val shown = processLyrics(result, showTranslation.value, filterMetadata.value, convertToSimplified.value)
                Text(shown, Modifier.heightIn(max = 320.dp).verticalScroll(rememberScrollState()).padding(vertical = 8.dp))
                if (copied.value) CopiedToast()
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = {
                        context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText("lyrics", shown))
                        copied.value = true
                    }) { CopyText() }
                    Button(onClick = {
                        val raw = result.rawLyrics
                        if (raw != null) {
                            // Raw TTML is imported when present, with translation spans stripped
                            // unless kept; filterMetadata is not applied to it.
                            val ttml = if (keepTranslation.value) raw else raw.replace(TTML_TRANSLATION, "")
                            onImport(if (convertToSimplified.value) ZhConverterUtil.toSimple(ttml) else ttml, "TTML歌词")
                        } else {
                            // Without TTML the LRC text is rebuilt using the import translation
                            // switch rather than the display one.
                            onImport(processLyrics(result, keepTranslation.value, filterMetadata.value, convertToSimplified.value), "LRC逐行/逐字歌词")
                        }
                    }) { ImportText() }
                }
            }
        }
    }
}
