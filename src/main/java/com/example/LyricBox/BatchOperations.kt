/*
 * Batch tools for audio files: building and applying renames, and matching lyrics for many songs
 * at once. buildRenamePreview turns a pattern into new names. performBatchRename applies those
 * names in place. performBatchLyricsMatch searches the sources for each file and writes the best
 * match into it. Both batch operations handle files one at a time, run file work on
 * Dispatchers.IO, report progress after each file and pass one result object to resultCallback at
 * the end. The composables render the preview rows and the result rows.
 */
package com.example.LyricBox

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.LyricBox.lyrics.LyricsService
import com.example.LyricBox.lyrics.models.Source
import com.example.LyricBox.utils.AudioMetadataReader
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 批量重命名的命名方式：{title}、{artist}、{album} 取自标签
data class RenameConfig(val pattern: String)

/**
 * Preset naming patterns offered for batch rename; the placeholders are replaced in
 * buildRenamePreview.
 */
val RENAME_PATTERNS = listOf("{artist} - {title}", "{title} - {artist}", "{title}", "{album} - {title}")

// 一个文件的新名称；重命名后记录是否成功及原因
data class RenamePreviewItem(val audioFile: AudioFile, val newName: String, val success: Boolean? = null, val error: String? = null)

data class RenameResult(val items: List<RenamePreviewItem>) {
    /**
     * Items with success null (not yet renamed) count as not successful.
     */
    val successCount get() = items.count { it.success == true }
}

/**
 * Placeholders are filled from the display getters, characters not allowed in file names become
 * "_", and the original extension is appended. Pattern "{artist} - {title}" with artist "A/B", an
 * empty title and path /m/x.flac gives "A_B - x.flac". {album} uses the raw album tag, which may
 * be empty.
 */
fun buildRenamePreview(files: List<AudioFile>, config: RenameConfig): List<RenamePreviewItem> = files.map { audio ->
    val base = config.pattern.replace("{title}", audio.displayTitle).replace("{artist}", audio.displayArtist)
        .replace("{album}", audio.album).replace(Regex("""[/\\:*?"<>|]"""), "_").trim()
    RenamePreviewItem(audio, "$base.${File(audio.path).extension}")
}

/** 在原目录中把每个文件改为新名称；源文件不存在或目标已存在时该项失败。 */
suspend fun performBatchRename(
    context: Context,
    previewItems: List<RenamePreviewItem>,
    config: RenameConfig?,
    progressCallback: (Int, Int) -> Unit,
    resultCallback: (RenameResult) -> Unit
) {
    val results = previewItems.mapIndexed { index, item ->
        val source = File(item.audioFile.path)
        // The target stays in the source's own directory, so only the name changes.
        val target = File(source.parentFile, item.newName)
        val error = withContext(Dispatchers.IO) {
            when {
                !source.exists() -> "文件不存在"
                // When the new name equals the current path, the item succeeds without renaming.
                // This check must come before target.exists(), which would be true for the file
                // itself.
                target.absolutePath == source.absolutePath -> null
                target.exists() -> "已存在同名文件"
                !source.renameTo(target) -> "重命名失败"
                else -> null
            }
        }
        // Progress is reported after each item as a 1-based count out of the total.
        progressCallback(index + 1, previewItems.size)
        item.copy(success = error == null, error = error)
    }
    // The result keeps the same order as previewItems.
    resultCallback(RenameResult(results))
}

@Composable
fun RenamePreviewItemCard(item: RenamePreviewItem) {
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(File(item.audioFile.path).name, style = MaterialTheme.typography.bodySmall)
        Text("→ ${item.newName}")
    }
}

@Composable
fun BatchRenameResultItemRow(item: RenamePreviewItem) {
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(item.newName)
        Text(if (item.success == true) "成功" else "失败：${item.error}",
            color = if (item.success == true) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error)
    }
}

// 批量匹配歌词：overwrite 为 false 时只补充没有歌词的文件
data class BatchLyricMatchConfig(val overwrite: Boolean)

data class BatchLyricMatchResult(val matched: List<String>, val skipped: List<String>, val failed: List<String>)

/**
 * 按标签在各来源搜索每个文件，取最匹配的一首，把它的歌词写入文件。取消后停止处理余下的文件。
 */
suspend fun performBatchLyricsMatch(
    context: Context,
    selectedFiles: List<AudioFile>,
    config: BatchLyricMatchConfig,
    cancelCheck: () -> Boolean,
    progressCallback: (Int, Int) -> Unit,
    resultCallback: (BatchLyricMatchResult) -> Unit
) {
    /**
     * Each file is searched, fetched and written in turn; the lists collect display titles in
     * processing order.
     */
    val service = LyricsService(context)
    val matched = mutableListOf<String>()
    val skipped = mutableListOf<String>()
    val failed = mutableListOf<String>()
    val processed = Ref.IntRef()
    for (audio in selectedFiles) {
        // Cancellation is checked before each file. Files already handled stay in their lists, and
        // the callback still receives this partial result.
        if (cancelCheck()) break
        val name = audio.displayTitle
        // Without overwrite, a file whose embedded lyrics are non-empty is skipped without any
        // network call.
        if (!config.overwrite && !withContext(Dispatchers.IO) { AudioMetadataReader.readLyrics(audio.path) }.isNullOrEmpty()) {
            skipped += name
        } else {
            // The keyword is "title artist" trimmed; when both tags are empty the display title
            // (often the file name) is used.
            val keyword = "${audio.title} ${audio.artist}".trim().ifEmpty { name }
            // Apple Music 需要令牌，批量匹配只用其他来源
            val best = Source.entries.filter { it != Source.ITUNES }
                .flatMap { runCatching { service.search(keyword, it) }.getOrDefault(emptyList()) }
                .maxByOrNull { similarityScore(keyword, it, audio.duration) }
            val lyrics = best?.let { service.getLyricsFromSource(it).lyrics }
            // A file counts as matched only when lyrics were found and the write reports success;
            // having no candidate or no lyrics sends it to failed.
            val written = lyrics != null && withContext(Dispatchers.IO) { AudioMetadataReader.writeLyrics(context, audio.path, lyrics) }.success
            if (written) matched += name else failed += name
        }
        // The processed count lives in an IntRef, which is handed to
        // reportBatchLyricsMatchProgress with the total.
        processed.element++
        reportBatchLyricsMatchProgress(progressCallback, processed, selectedFiles.size)
    }
    resultCallback(BatchLyricMatchResult(matched, skipped, failed))
}
