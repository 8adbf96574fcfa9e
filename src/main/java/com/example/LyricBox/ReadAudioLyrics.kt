/*
 * Delegates reading embedded lyrics for a path to AudioMetadataReader.
 */
package com.example.LyricBox

/**
 * 从音频文件读取内嵌歌词
 */
fun readAudioLyrics(audioPath: String): String? {
    return com.example.LyricBox.utils.AudioMetadataReader.readLyrics(audioPath)
}
