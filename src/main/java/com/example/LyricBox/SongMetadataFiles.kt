/*
 * Holds the change record and per-field batch values used by the metadata editor, a URI-to-bitmap
 * loader, and the file naming and copying for video covers. Video covers are plain .mp4 files in a
 * VideoCovers folder named by album, and lookup and save share one path rule through
 * videoCoverFile.
 */
package com.example.LyricBox

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File

// 修改过的字段（按字段序号）与封面是否修改
data class ModifiedField(val fields: Set<Int> = emptySet(), val coverModified: Boolean = false) {
    /**
     * True when any field index or the cover was changed; it gates the unsaved-changes prompts.
     */
    val any: Boolean get() = fields.isNotEmpty() || coverModified
}

// 批量编辑时每个字段在所选文件中的不同取值
data class BatchEditFieldValues(
    val title: Set<String> = emptySet(),
    val artist: Set<String> = emptySet(),
    val album: Set<String> = emptySet(),
    val date: Set<String> = emptySet(),
    val trackNumber: Set<String> = emptySet(),
    val discNumber: Set<String> = emptySet(),
    val genre: Set<String> = emptySet(),
    val albumArtist: Set<String> = emptySet(),
    val composer: Set<String> = emptySet(),
    val lyricist: Set<String> = emptySet(),
    val comment: Set<String> = emptySet(),
    val copyright: Set<String> = emptySet(),
    val lyrics: Set<String> = emptySet()
) {
    /**
     * The order must match the editor's field indices across all 13 entries, e.g. index 3 is date
     * and index 12 is lyrics.
     */
    fun toList() = listOf(title, artist, album, date, trackNumber, discNumber, genre, albumArtist, composer, lyricist, comment, copyright, lyrics)
}

/**
 * Returns null when no stream opens, the stream does not decode, or any exception is thrown.
 */
fun loadBitmapFromUri(context: Context, uri: Uri): Bitmap? = try {
    context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
} catch (e: Exception) {
    null
}

internal data class VideoCoverResult(val success: Boolean, val errorMessage: String?)

// 视频封面保存在应用目录 VideoCovers 下，以专辑名命名（没有专辑时用音频文件名）
private fun videoCoverFile(context: Context, audioPath: String, album: String?): File {
    /**
     * A null or empty album falls back to the audio name without extension, e.g. /music/song.flac
     * gives song.mp4; files with the same album share one cover file.
     */
    val name = album?.takeIf { it.isNotEmpty() } ?: File(audioPath).nameWithoutExtension
    /**
     * Uses the app's external files folder, or internal storage when that folder is unavailable.
     */
    return File(File(context.getExternalFilesDir(null) ?: context.filesDir, "VideoCovers"), "$name.mp4")
}

/**
 * Returns the absolute path only for an existing file, otherwise null.
 */
fun getVideoCoverPath(context: Context, audioPath: String, album: String?): String? =
    videoCoverFile(context, audioPath, album).takeIf { it.exists() }?.absolutePath

internal fun saveVideoCover(context: Context, audioPath: String, videoUri: Uri, album: String): VideoCoverResult = try {
    val target = videoCoverFile(context, audioPath, album)
    target.parentFile?.mkdirs()
    // A provider that returns no stream is reported as an unreadable video.
    val input = context.contentResolver.openInputStream(videoUri) ?: return VideoCoverResult(false, "无法读取视频")
    // Overwrites any existing file with the same name.
    input.use { source -> target.outputStream().use { source.copyTo(it) } }
    VideoCoverResult(true, null)
} catch (e: Exception) {
    VideoCoverResult(false, "保存视频封面失败: ${e.message}")
}
