package com.example.LyricBox

import com.example.LyricBox.lyrics.models.SongInfo
import com.example.LyricBox.lyrics.models.VerbatimLyricsResult

// 歌曲搜索结果数据类
data class SongSearchResult(
    val songInfo: SongInfo,
    val lyricsResult: VerbatimLyricsResult?,
    val isLoading: Boolean = false,
    val similarityScore: Float = 0f
)
