/*
 * Models one song in the music library, with display getters that fall back when the title or
 * artist tag is empty.
 */
package com.example.LyricBox

import java.io.File

// 音乐库中的一首歌；封面缓存在 coverCachePath
data class AudioFile(
    val path: String,
    val title: String,
    val artist: String,
    val album: String,
    val duration: Long,
    val size: Long,
    val lastModified: Long,
    val addedTime: Long,
    val coverCachePath: String?,
    val year: String
) {
    /**
     * An empty title falls back to the file name without its extension, so the path /music/a.mp3
     * shows as "a".
     */
    val displayTitle: String get() = title.ifEmpty { File(path).nameWithoutExtension }
    val displayArtist: String get() = artist.ifEmpty { "未知艺术家" }
}
