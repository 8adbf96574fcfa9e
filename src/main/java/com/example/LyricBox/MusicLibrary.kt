/*
 * Keeps the library's list of AudioFile entries: it walks shared storage for audio files, reads
 * each one's tags through AudioMetadataReader, writes embedded covers into the app cache and
 * stores the whole list as a JSON array in audio_files.json. scanAudioFiles and
 * refreshAudioFileMetadata both build entries through readAudioFile and then rewrite that JSON, so
 * the stored list matches the in-memory one after each call. updateDisplayFiles derives the
 * visible list from the full list by filtering on the search text and then sorting in place.
 * resetHideTimer drives a scrollbar's target alpha with a cancellable delayed job.
 */
package com.example.LyricBox

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.LyricBox.utils.AudioMetadataReader
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Compared against the lowercased extension, so "MP3" matches too; a file with no extension never
 * matches.
 */
private val AUDIO_EXTENSIONS = setOf("mp3", "flac", "m4a", "wav", "ogg", "aac", "wma", "alac", "ape")

/** 封面缓存：文件名是音频绝对路径的 hashCode 加 ".jpg"。 */
fun saveCoverToCache(context: Context, audioPath: String, cover: ByteArray): String {
    // The name depends only on the hash of the absolute path, so reading the same file again
    // overwrites its earlier cover; the .jpg suffix is fixed whatever the bytes are.
    val file = File(context.cacheDir, "covers/${File(audioPath).absolutePath.hashCode()}.jpg")
    // Creates the covers directory on first use; the result is ignored, and writeBytes below
    // throws if the directory still does not exist.
    file.parentFile?.mkdirs()
    file.writeBytes(cover)
    return file.absolutePath
}

/**
 * Tags come from AudioMetadataReader, size and modification time from the File itself, and
 * addedTime is whatever the caller passes so a rescan or refresh can keep the original value. A
 * cover is written only when the metadata has one; otherwise coverCachePath is null.
 */
private fun readAudioFile(context: Context, file: File, addedTime: Long): AudioFile {
    val metadata = AudioMetadataReader.readMetadata(file.absolutePath)
    return AudioFile(
        file.absolutePath, metadata.title, metadata.artist, metadata.album, metadata.duration, file.length(),
        file.lastModified(), addedTime, metadata.cover?.let { saveCoverToCache(context, file.absolutePath, it) }, metadata.year
    )
}

private fun cacheFile(context: Context) = File(context.filesDir, "audio_files.json")

fun saveCachedAudioFiles(context: Context, files: List<AudioFile>) {
    // Overwrites the whole file on each call. A null coverCachePath put into a JSONObject removes
    // that key, so the entry is simply written without it.
    cacheFile(context).writeText(JSONArray(files.map {
        JSONObject().put("path", it.path).put("title", it.title).put("artist", it.artist).put("album", it.album)
            .put("duration", it.duration).put("size", it.size).put("lastModified", it.lastModified)
            .put("addedTime", it.addedTime).put("coverCachePath", it.coverCachePath).put("year", it.year)
    }).toString())
}

/**
 * Any failure, such as a missing file, bad JSON or a missing required key, yields an empty list
 * rather than a partial one.
 */
fun loadCachedAudioFiles(context: Context): List<AudioFile> = try {
    val array = JSONArray(cacheFile(context).readText())
    (0 until array.length()).map { i ->
        val o = array.getJSONObject(i)
        // optString gives an empty string for an absent coverCachePath, which ifEmpty turns back
        // into null; every other key is required and throws if absent.
        AudioFile(o.getString("path"), o.getString("title"), o.getString("artist"), o.getString("album"),
            o.getLong("duration"), o.getLong("size"), o.getLong("lastModified"), o.getLong("addedTime"),
            o.optString("coverCachePath").ifEmpty { null }, o.getString("year"))
    }
} catch (e: Exception) {
    emptyList()
}

/**
 * 扫描共享存储中的音频文件并读取标签与封面；已在列表中的文件保留其新增时间。进度与完成回调在主线程。
 */
suspend fun scanAudioFiles(
    context: Context,
    preferences: SharedPreferences,
    allAudioFiles: SnapshotStateList<AudioFile>,
    onProgress: (Int, Int) -> Unit,
    onComplete: (Int) -> Unit
) {
    // Indexed by path before the list is cleared, so a file found again keeps its addedTime while
    // a new path gets the current time.
    val known = allAudioFiles.associateBy { it.path }
    val scanned = withContext(Dispatchers.IO) {
        // The whole tree is walked and collected before any file is read, so the total passed to
        // onProgress is known from the first call.
        val files = Environment.getExternalStorageDirectory().walkTopDown()
            .filter { it.isFile && it.extension.lowercase() in AUDIO_EXTENSIONS }.toList()
        // Progress is reported before each read, e.g. (1, 120) for the first of 120 files. A file
        // whose read throws is dropped instead of aborting the scan, so the final count can be
        // below the total.
        files.mapIndexedNotNull { index, file ->
            withContext(Dispatchers.Main) { onProgress(index + 1, files.size) }
            runCatching { readAudioFile(context, file, known[file.absolutePath]?.addedTime ?: System.currentTimeMillis()) }.getOrNull()
        }.also { saveCachedAudioFiles(context, it) }
    }
    // The list is replaced only after the IO block returns, back on the caller's dispatcher, so it
    // never holds a partial scan.
    allAudioFiles.clear()
    allAudioFiles.addAll(scanned)
    onComplete(scanned.size)
}

/**
 * Sorts by copying into a new sorted list and refilling, so the caller's list sees one clear and
 * one addAll. sortedWith is stable, so equal keys keep their previous relative order.
 */
fun sortAudioFiles(files: MutableList<AudioFile>, sortType: SortType, sortOrder: SortOrder) {
    val comparator: Comparator<AudioFile> = when (sortType) {
        // Case is ignored, so "b.mp3" sorts before "C.mp3".
        SortType.FILE_NAME -> compareBy(String.CASE_INSENSITIVE_ORDER) { File(it.path).name }
        SortType.MODIFY_TIME -> compareBy { it.lastModified }
        SortType.ADD_TIME -> compareBy { it.addedTime }
        // year is compared as its stored string, so the order is lexical.
        SortType.YEAR -> compareBy { it.year }
    }
    val sorted = files.sortedWith(if (sortOrder == SortOrder.DESC) comparator.reversed() else comparator)
    files.clear()
    files.addAll(sorted)
}

/** 按搜索词（标题、歌手、专辑）过滤全部文件，再排序后放入展示列表。 */
fun updateDisplayFiles(
    allAudioFiles: List<AudioFile>,
    displayAudioFiles: SnapshotStateList<AudioFile>,
    sortType: MutableState<SortType>,
    sortOrder: MutableState<SortOrder>,
    searchQuery: MutableState<String>
) {
    // An empty query keeps every file; otherwise a file stays when the query occurs,
    // case-sensitively, in its display title, display artist or album.
    val query = searchQuery.value
    displayAudioFiles.clear()
    displayAudioFiles.addAll(allAudioFiles.filter {
        query.isEmpty() || it.displayTitle.contains(query) || it.displayArtist.contains(query) || it.album.contains(query)
    })
    // Sorting runs after filtering, so each search change also reapplies the current sort type and
    // order.
    sortAudioFiles(displayAudioFiles, sortType.value, sortOrder.value)
}

/** 重新读取一个文件的标签与封面，替换列表中的条目并保存列表。 */
suspend fun refreshAudioFileMetadata(context: Context, path: String, allAudioFiles: SnapshotStateList<AudioFile>) {
    val index = allAudioFiles.indexOfFirst { it.path == path }
    // An unknown path changes nothing and saves nothing.
    if (index < 0) return
    val refreshed = withContext(Dispatchers.IO) {
        // Keeps the entry's addedTime; a failed read returns early and leaves the list untouched.
        runCatching { readAudioFile(context, File(path), allAudioFiles[index].addedTime) }.getOrNull()
    } ?: return
    allAudioFiles[index] = refreshed
    // The list is copied before the switch to IO, and the whole JSON file is rewritten with the
    // refreshed entry.
    withContext(Dispatchers.IO) { saveCachedAudioFiles(context, allAudioFiles.toList()) }
}

fun extractEmbeddedLyrics(path: String): String? = AudioMetadataReader.readLyrics(path)

/** 显示滚动条，1.5 秒内没有新的滚动或拖动就隐藏。 */
fun resetHideTimer(scope: CoroutineScope, hideTimerJob: MutableState<Job?>, targetScrollbarAlpha: MutableState<Float>) {
    // The bar shows at once; the previous timer is cancelled first, so only the latest call's
    // timer can hide it.
    targetScrollbarAlpha.value = 1f
    hideTimerJob.value?.cancel()
    hideTimerJob.value = scope.launch {
        delay(1500)
        targetScrollbarAlpha.value = 0f
    }
}
