/*
 * Defines the lyric sources and the records passed between search, lyrics and UI code. Each
 * Source's path is the URL segment LyricsService requests, and its displayName labels the results.
 */
package com.example.LyricBox.lyrics.models

// 歌词与元数据来源；ITUNES 即 Apple Music
enum class Source(val displayName: String, val path: String) {
    NE("NE", "ne"),
    QM("QM", "qm"),
    ITUNES("AM", "itunes")
}

data class SongInfo(
    val source: Source,
    val id: String,
    val title: String,
    val artist: String,
    val album: String,
    val duration: Long,
    val coverUrl: String
)

data class VerbatimLyricsResult(
    val source: Source,
    val sourceName: String,
    val lyrics: String?,
    val translation: String? = null,
    val rawLyrics: String? = null,
    val error: String? = null
)
