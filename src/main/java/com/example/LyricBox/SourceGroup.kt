package com.example.LyricBox

import com.example.LyricBox.lyrics.models.Source

// 平台分组数据类
data class SourceGroup(
    val source: Source,
    val sourceName: String,
    val songs: List<SongSearchResult>,
    var isExpanded: Boolean = true
)
