/*
 * Fetches TTML from the service's /am/lyrics endpoint, sending the stored media user token as a
 * header and the stored region as the storefront, and returns early with an error when no token is
 * set. The TTML is parsed, every translation is blanked, and the lines are rendered as word-timed
 * LRC. Any failure becomes the third element of the Triple.
 */
package com.example.LyricBox.lyrics.api

import android.content.Context
import com.example.LyricBox.lyrics.LyricsService
import com.example.LyricBox.lyrics.models.SongInfo
import com.example.LyricBox.parseTtmlLyrics
import com.example.LyricBox.toWordLrc

/** Apple Music 逐字歌词：需要设置 APPLE_MUSIC_MEDIA_USER_TOKEN，地区取 AM 默认地区。 */
class AppleMusicApi {
    /** 返回（不含翻译的逐字 LRC 歌词，原始 TTML，错误）。 */
    suspend fun getLyrics(songInfo: SongInfo, context: Context): Triple<String?, String?, String?> {
        val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        val token = prefs.getString("APPLE_MUSIC_MEDIA_USER_TOKEN", "").orEmpty()
        if (token.isBlank()) return Triple(null, null, "未设置 APPLE_MUSIC_MEDIA_USER_TOKEN，请在设置中填写")
        val region = prefs.getString("amRegion", "cn")
        return try {
            val ttml = LyricsService(context)
                .getJson("/am/lyrics?id=${songInfo.id}&storefront=$region", mapOf("Media-User-Token" to token))
                .getString("ttml")
            Triple(parseTtmlLyrics(ttml).map { it.copy(translation = "") }.toWordLrc(), ttml, null)
        } catch (e: Exception) {
            Triple(null, null, "获取 Apple Music 歌词失败: ${e.message}")
        }
    }
}
