/*
 * Reads and writes audio tags through jaudiotagger, and readMetadata and readLyrics open the file
 * on each call. writeLyrics is writeTags with a single lyrics field. writeTags refuses a file
 * under shared storage when all-files access is missing, and returns needPermission so the caller
 * can request it. Otherwise it edits and commits the tags, then asks the media scanner to re-index
 * the path.
 */
package com.example.LyricBox.utils

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import java.io.File
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey
import org.jaudiotagger.tag.images.ArtworkFactory

/**
 * Duration is in milliseconds; a missing text tag is an empty string and a missing cover is null.
 */
data class AudioMetadata(
    val title: String,
    val artist: String,
    val album: String,
    val duration: Long,
    val year: String,
    val cover: ByteArray?
)

data class WriteResult(val success: Boolean, val errorMessage: String, val needPermission: Boolean = false)

/** 用 jaudiotagger 读写音频文件的标签。 */
object AudioMetadataReader {
    /** 标题、歌手、专辑、时长（毫秒）、年份与内嵌封面。 */
    fun readMetadata(path: String): AudioMetadata {
        val audio = AudioFileIO.read(File(path))
        val tag = audio.tag
        return AudioMetadata(
            tag?.getFirst(FieldKey.TITLE).orEmpty(),
            tag?.getFirst(FieldKey.ARTIST).orEmpty(),
            tag?.getFirst(FieldKey.ALBUM).orEmpty(),
            (audio.audioHeader.preciseTrackLength * 1000).toLong(),
            tag?.getFirst(FieldKey.YEAR).orEmpty(),
            tag?.firstArtwork?.binaryData
        )
    }

    /** 文件内嵌的歌词；没有或读取失败时为 null。 */
    fun readLyrics(path: String): String? = try {
        AudioFileIO.read(File(path)).tag?.getFirst(FieldKey.LYRICS)?.takeIf { it.isNotEmpty() }
    } catch (e: Exception) {
        null
    }

    /** 把歌词写入文件的歌词标签；共享存储上的文件在没有"所有文件访问"权限时需要授权。 */
    fun writeLyrics(context: Context, path: String, lyrics: String): WriteResult =
        writeTags(context, path, mapOf(FieldKey.LYRICS to lyrics))

    /** 写入给定的标签（空值删除该标签）；cover 非空时替换封面，removeCover 时删除封面。 */
    fun writeTags(context: Context, path: String, tags: Map<FieldKey, String>, cover: ByteArray? = null, removeCover: Boolean = false): WriteResult {
        val file = File(path)
        if (!file.exists()) return WriteResult(false, "文件不存在: $path")
        // This check runs before the file is read, so a missing permission comes back as
        // needPermission rather than as a write exception.
        if (file.absolutePath.startsWith(Environment.getExternalStorageDirectory().absolutePath) &&
            !Environment.isExternalStorageManager(file)
        ) {
            return WriteResult(false, "需要\"所有文件访问\"权限才能写入文件", true)
        }
        return try {
            val audio = AudioFileIO.read(file)
            val tag = audio.tagOrCreateAndSetDefault
            tags.forEach { (key, value) -> if (value.isEmpty()) tag.deleteField(key) else tag.setField(key, value) }
            // Existing artwork is removed whenever a new cover is given, so the new cover replaces
            // the old one rather than being added beside it.
            if (removeCover || cover != null) tag.deleteArtworkField()
            if (cover != null) tag.setField(ArtworkFactory.getNew().apply { binaryData = cover; mimeType = "image/jpeg"; pictureType = 3 })
            audio.commit()
            // Rescans the file so other apps see the new tags.
            MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
            WriteResult(true, "")
        } catch (e: Exception) {
            WriteResult(false, "写入失败: ${e.message ?: e.javaClass.simpleName}")
        }
    }
}
