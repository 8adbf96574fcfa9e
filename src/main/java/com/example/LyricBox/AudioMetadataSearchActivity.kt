/*
 * Searches every lyric Source for a song's metadata, lets the user open one result's full details
 * and cover, and returns the choice to the calling screen as intent extras. The starting keyword
 * is built from the launching intent's title and artist extras. performSearch fills the
 * sourceGroups state, which the list shows either for all sources or for one chosen source.
 * findAndLoadSong fetches details and a sized cover, swaps the loaded copy into sourceGroups and
 * opens the bottom sheet. All of this state lives in remembered MutableState objects created in
 * SearchScreen and passed by reference to the top-level helpers, which mutate them from
 * coroutines. Covers go through loadBitmapFromUrl, which keeps one cache file per URL, so the
 * thumbnails prefetched after a search are later read from disk by the list rows.
 */
package com.example.LyricBox

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.LyricBox.ComposableSingletons.SongMetadataEditActivityKt.renderSaveToAlbumIcon
import com.example.LyricBox.lyrics.LyricsService
import com.example.LyricBox.lyrics.models.SongInfo
import com.example.LyricBox.lyrics.models.Source
import com.example.LyricBox.ui.theme.歌词转换Theme
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

// 一条元数据搜索结果；详情与封面在点击后载入
data class MetadataSearchResult(
    val songInfo: SongInfo,
    val coverBitmap: Bitmap? = null,
    val title: String = songInfo.title,
    val artist: String = songInfo.artist,
    val album: String = songInfo.album,
    val year: String = "",
    val track: String = "",
    val genre: String = ""
)

/**
 * One source's results; performSearch builds these only for sources that returned a non-empty
 * list.
 */
data class MetadataSourceGroup(val source: Source, val results: List<MetadataSearchResult>)

/**
 * Maps each source to the preference key holding its cover pixel size. findAndLoadSong reads it
 * with getValue, which throws NoSuchElementException for a Source missing from this map, so each
 * Source needs an entry here before its results can be opened.
 */
private val COVER_SIZE_KEYS = mapOf(Source.NE to "neCoverSize", Source.QM to "qmCoverSize", Source.ITUNES to "amCoverSize")

/**
 * One OkHttpClient shared by the list rows and the search screen, so every cover download goes
 * through the same client.
 */
internal val metadataClient = OkHttpClient()

/** 下载图片并缓存在应用缓存目录中，之后同一地址直接读缓存。 */
suspend fun loadBitmapFromUrl(client: OkHttpClient, url: String, context: Context): Bitmap? = withContext(Dispatchers.IO) {
    /**
     * The cache key is the hash of the full URL, query included, so "x?size=96" and "x?size=500"
     * are stored as separate files.
     */
    val file = File(context.cacheDir, "cover_${url.hashCode()}")
    try {
        // The download happens only when no cache file exists. A non-successful response writes
        // nothing, so the decode below returns null and the next call tries the network again.
        if (!file.exists()) client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (response.isSuccessful) file.writeBytes(response.body!!.bytes())
        }
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
        // the caller only ever sees a bitmap or null.
        BitmapFactory.decodeFile(file.path)
    } catch (e: Exception) {
        // Any network or IO exception is turned into null rather than thrown, which lets callers
        // use ?: to keep an earlier bitmap.
        null
    }
}

/** 在每个来源上搜索并按来源分组；全部来源都失败时给出错误。 */
fun performSearch(
    scope: CoroutineScope,
    searchErrorState: MutableState<String?>,
    isSearchingState: MutableState<Boolean>,
    sourceGroupsState: MutableState<List<MetadataSourceGroup>>,
    prefs: SharedPreferences,
    lyricsService: LyricsService,
    query: String,
    onCacheCovers: (List<SongInfo>) -> Unit
) {
    // The coroutine runs in the caller's scope. Its state writes happen in order: the searching
    // flag goes up, then groups and error are set, then the flag comes down.
    scope.launch {
        isSearchingState.value = true
        searchErrorState.value = null
        // Sources are queried one after another in Source.entries order. runCatching keeps each
        // source's failure apart, so one failing source does not stop the others.
        val results = Source.entries.map { source -> source to runCatching { lyricsService.search(query, source) } }
        // Failed sources and empty result lists are dropped, and the group order follows
        // Source.entries.
        sourceGroupsState.value = results.mapNotNull { (source, songs) ->
            songs.getOrNull()?.takeIf { it.isNotEmpty() }?.let { MetadataSourceGroup(source, it.map { info -> MetadataSearchResult(info) }) }
        }
        // The error shows only when every source threw, and it uses the first source's message. If
        // some sources succeed but return nothing, the list is empty and no error is set.
        if (results.all { it.second.isFailure }) searchErrorState.value = "搜索失败: ${results.first().second.exceptionOrNull()?.message}"
        isSearchingState.value = false
        // Every result now shown is handed to the cover prefetch after the searching flag is
        // cleared.
        onCacheCovers(sourceGroupsState.value.flatMap { group -> group.results.map { it.songInfo } })
    }
}

/** 载入一条结果的详情与封面（封面尺寸取该来源的设置），再在底部面板中显示。 */
fun findAndLoadSong(
    scope: CoroutineScope,
    selectedSongState: MutableState<MetadataSearchResult?>,
    showLoadingState: MutableState<Boolean>,
    showBottomSheetState: MutableState<Boolean>,
    lyricsService: LyricsService,
    sourceGroupsState: MutableState<List<MetadataSourceGroup>>,
    prefs: SharedPreferences,
    client: OkHttpClient,
    result: MetadataSearchResult,
    currentSource: Source
) {
    // The loading flag stays up for the whole details request and cover download. The bottom sheet
    // opens only at the end, even when loading failed.
    scope.launch {
        showLoadingState.value = true
        // When no size has been saved for this source, the default of 500 pixels is used.
        val size = prefs.getInt(COVER_SIZE_KEYS.getValue(currentSource), 500)
        val loaded = try {
            // getString throws on a missing title, artist, album or cover key, and the catch below
            // then falls back to the unchanged result. optString gives "" for a missing year,
            // track or genre.
            val json = lyricsService.getJson("/${currentSource.path}/song?id=${result.songInfo.id}")
            result.copy(
                title = json.getString("title"), artist = json.getString("artist"), album = json.getString("album"),
                year = json.optString("year"), track = json.optString("track"), genre = json.optString("genre"),
                coverBitmap = loadBitmapFromUrl(client, "${json.getString("cover")}?size=$size", lyricsService.context) ?: result.coverBitmap
            )
        } catch (e: Exception) {
            result
        }
        // Every list entry whose songInfo equals the clicked one (compared with ==) is replaced,
        // so reopening it from the list shows the loaded details.
        sourceGroupsState.value = sourceGroupsState.value.map { group ->
            group.copy(results = group.results.map { if (it.songInfo == result.songInfo) loaded else it })
        }
        // The selected song is set before the sheet flag so that the sheet's condition (flag set
        // and song non-null) is met on the next composition.
        selectedSongState.value = loaded
        showLoadingState.value = false
        showBottomSheetState.value = true
    }
}

/** MetadataResultItemContent 的点击：按给定来源（没有时用结果自己的来源）载入。 */
fun metadataResultClick(
    it: MetadataSearchResult,
    currentSource: Source?,
    scope: CoroutineScope,
    selectedSong: MutableState<MetadataSearchResult?>,
    showLoading: MutableState<Boolean>,
    showBottomSheet: MutableState<Boolean>,
    lyricsService: LyricsService,
    sourceGroups: MutableState<List<MetadataSourceGroup>>,
    prefs: SharedPreferences,
    client: OkHttpClient
): () -> Unit = SourceResultClickAction(
    it, currentSource ?: it.songInfo.source, scope, selectedSong, showLoading, showBottomSheet, lyricsService, sourceGroups, prefs, client
)

/** 一行结果：封面缩略图、标题、歌手、专辑。 */
@Composable
fun MetadataResultItem(result: MetadataSearchResult, showSource: Boolean, onClick: () -> Unit) {
    // Each row loads its own thumbnail and shows nothing in the cover slot until the bitmap
    // arrives.
    val context = LocalContext.current
    // The state is keyed on songInfo, so a lazy row reused for another result starts again with no
    // bitmap.
    val coverBitmap = remember(result.songInfo) { mutableStateOf<Bitmap?>(null) }
    val isLoadingCover = remember(result.songInfo) { mutableStateOf(true) }
    // The effect is keyed on the same songInfo, so the download is cancelled and restarted when
    // the row is bound to another result.
    LaunchedEffect(result.songInfo) {
        // The URL uses ?size=96, exactly as the prefetch in SearchScreen does, so a prefetched
        // thumbnail is found in the same cache file.
        loadMetadataResultItemCover(metadataClient, "${result.songInfo.coverUrl}?size=96", context, coverBitmap, isLoadingCover)
    }
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        coverBitmap.value?.let { Image(it.asImageBitmap(), null, Modifier.size(48.dp)) }
        Column(Modifier.padding(start = 12.dp)) {
            // With showSource set, the title is prefixed with the source name in brackets, for
            // example "[name] Title".
            Text((if (showSource) "[${result.songInfo.source.displayName}] " else "") + result.title, style = MaterialTheme.typography.titleSmall)
            Text("${result.artist} - ${result.album}", style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** MetadataResultItem as a composable lambda, which MetadataResultItemContent calls with its own composer. */
internal val MetadataResultItemRow: @Composable (MetadataSearchResult, Boolean, () -> Unit) -> Unit = { result, showSource, onClick ->
    MetadataResultItem(result, showSource, onClick)
}

/** 元数据搜索：搜索各来源，查看详情，导入全部信息或只应用封面，保存封面到相册。 */
class AudioMetadataSearchActivity : ComponentActivity() {
    /**
     * Builds the UI from intent extras only; no state is restored from savedInstanceState.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Missing extras become empty strings and the result is trimmed. Title "Hello" with no
        // artist gives "Hello"; with both extras missing the keyword is "".
        val keyword = "${intent.getStringExtra("title").orEmpty()} ${intent.getStringExtra("artist").orEmpty()}".trim()
        setContent { 歌词转换Theme { Surface(Modifier.fillMaxSize()) { SearchScreen(keyword) } } }
    }

    /** 把选中的结果交回编辑界面：封面存为文件，onlyCover 时只交回封面。 */
    private fun returnResult(result: MetadataSearchResult, onlyCover: Boolean) {
        // The returned Intent carries only extras. coverPath points to a file in cacheDir and is
        // set only when the result has a bitmap.
        val data = Intent()
        result.coverBitmap?.let { bitmap ->
            val file = File(cacheDir, "metadata_cover.jpg")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            data.putExtra("coverPath", file.absolutePath)
        }
        // With onlyCover, the Intent carries at most coverPath; no text fields are added.
        if (!onlyCover) {
            data.putExtra("title", result.title).putExtra("artist", result.artist).putExtra("album", result.album)
                .putExtra("year", result.year).putExtra("trackNumber", result.track).putExtra("genre", result.genre)
        }
        // RESULT_OK is set even when the Intent carries no extras, for example a cover-only return
        // with no bitmap.
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * All screen state is created here with remember and passed by reference into the top-level
     * helpers, which change it from coroutines launched in this composition's scope.
     */
    @Composable
    private fun SearchScreen(autoSearchKeyword: String) {
        val context = this
        val scope = rememberCoroutineScope()
        // The preferences file "settings" also holds the per-source cover size keys read in
        // findAndLoadSong.
        val prefs = remember { getSharedPreferences("settings", MODE_PRIVATE) }
        val lyricsService = remember { LyricsService(context) }
        val client = metadataClient
        val query = remember { mutableStateOf(autoSearchKeyword) }
        // This flag and the starting keyword are handed to AutoSearchEffect when the screen first
        // appears.
        val hasAutoSearched = remember { mutableStateOf(false) }
        val searchError = remember { mutableStateOf<String?>(null) }
        val isSearching = remember { mutableStateOf(false) }
        val sourceGroups = remember { mutableStateOf(emptyList<MetadataSourceGroup>()) }
        val currentSource = remember { mutableStateOf<Source?>(null) }
        val selectedSong = remember { mutableStateOf<MetadataSearchResult?>(null) }
        val showLoading = remember { mutableStateOf(false) }
        val showBottomSheet = remember { mutableStateOf(false) }
        val showSaveSuccessDialog = remember { mutableStateOf(false) }
        // 预先把搜索结果的封面缩略图下载到缓存
        val cacheCovers: (List<SongInfo>) -> Unit = { infos ->
            scope.launch { infos.forEach { loadBitmapFromUrl(client, "${it.coverUrl}?size=96", context) } }
        }
        // The query is trimmed before searching; the search button only calls this for a non-blank
        // query.
        val search = { performSearch(scope, searchError, isSearching, sourceGroups, prefs, lyricsService, query.value.trim(), cacheCovers) }

        // LaunchedEffect(Unit) runs once when SearchScreen enters composition, not on later
        // recompositions.
        LaunchedEffect(Unit) {
            AutoSearchEffect(autoSearchKeyword, hasAutoSearched, cacheCovers, scope, searchError, isSearching, sourceGroups, prefs, lyricsService).execute()
        }

        Column(Modifier.fillMaxSize().padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(query.value, { query.value = it }, Modifier.weight(1f), singleLine = true, placeholder = { SearchHint() },
                    trailingIcon = { if (query.value.isNotEmpty()) IconButton(onClick = { query.value = "" }) { searchClearIcon() } })
                // A blank or empty query does nothing, so an empty search never reaches the
                // sources.
                Button(onClick = { if (query.value.isNotBlank()) search() }, Modifier.padding(start = 8.dp)) { Text("搜索") }
            }
            // The filter row starts with null, meaning all sources, followed by each Source. The
            // current choice is shown in brackets.
            Row {
                (listOf(null) + Source.entries).forEach { source ->
                    TextButton(onClick = { currentSource.value = source }) {
                        Text((source?.displayName ?: "全部").let { if (currentSource.value == source) "[$it]" else it })
                    }
                }
            }
            // One progress bar covers both the search and the loading of a single result's
            // details.
            if (isSearching.value || showLoading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
            searchError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            LazyColumn(Modifier.weight(1f)) {
                val source = currentSource.value
                // The all-sources view shows, for each group, a header, its results and a spacer
                // item.
                if (source == null) {
                    sourceGroups.value.forEach { group ->
                        item { Text(group.source.displayName, style = MaterialTheme.typography.titleMedium) }
                        val results = group.results
                        val content = ResultsItemsContent(results, scope, prefs, lyricsService, client, sourceGroups, selectedSong, showLoading, showBottomSheet)
                        // Keys combine source and id because the same id from two sources would
                        // otherwise collide, and a LazyColumn requires unique keys.
                        items(results.size, ResultsItemsKey({ "${it.songInfo.source}-${it.songInfo.id}" }, results), ResultsItemsContentType(ResultsItemsKeyDefault, results)) {
                            content(this, it)
                        }
                        item(content = firstListSpacer)
                    }
                } else {
                    // The single-source view shows an empty list when that source returned nothing
                    // or has not been searched yet.
                    val results = sourceGroups.value.firstOrNull { it.source == source }?.results.orEmpty()
                    // The content class is the compiled form of a composable item lambda.
                    @Suppress("CAST_NEVER_SUCCEEDS")
                    items(results.size, SecondaryItemsKey({ it.songInfo.id }, results), SecondaryItemsContentType(SecondaryItemsKeyDefault, results),
                        MetadataResultItemContent(results, scope, prefs, lyricsService, client, source, selectedSong, showLoading, showBottomSheet, sourceGroups)
                            as @Composable LazyItemScope.(Int) -> Unit)
                    // A trailing spacer item follows this source's results.
                    item(content = secondListSpacer)
                }
            }
        }

        // The selected song is read once so the sheet's condition and its content use the same
        // value.
        val song = selectedSong.value
        if (showBottomSheet.value && song != null) {
            ModalBottomSheet(onDismissRequest = { showBottomSheet.value = false }, dragHandle = sheetDragHandle) {
                Column(Modifier.padding(16.dp)) {
                    song.coverBitmap?.let { Image(it.asImageBitmap(), "封面", Modifier.size(200.dp)) }
                    listOf("标题" to song.title, "艺术家" to song.artist, "专辑" to song.album, "年份" to song.year, "音轨号" to song.track, "流派" to song.genre)
                        .forEach { (label, value) -> Text("$label：$value") }
                    Row {
                        Button(onClick = { returnResult(song, false) }, content = importText)
                        // Applying only the cover is disabled when no cover bitmap loaded, because
                        // returnResult would then return an Intent with no extras.
                        TextButton(onClick = { returnResult(song, true) }, enabled = song.coverBitmap != null, content = applyCoverText)
                        // The save runs in a coroutine in the screen scope; saveCoverToGallery
                        // receives the dialog flag used to show the success dialog below.
                        TextButton(onClick = { scope.launch { saveCoverToGallery(song, context, showSaveSuccessDialog) } }) { renderSaveToAlbumIcon(); Text("保存") }
                        TextButton(onClick = { showBottomSheet.value = false }, content = cancelText)
                    }
                }
            }
        }
        // The dialog stays open until it is confirmed or dismissed, each of which clears the flag.
        if (showSaveSuccessDialog.value) {
            AlertDialog(
                onDismissRequest = { showSaveSuccessDialog.value = false },
                title = saveSuccessTitle,
                text = coverSavedMessage,
                confirmButton = { TextButton(onClick = { showSaveSuccessDialog.value = false }, content = confirmText) }
            )
        }
    }
}
