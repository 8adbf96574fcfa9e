/*
 * Wraps an HTTP JSON service whose base URL is read from the "settings" preferences on every
 * request, falling back to DEFAULT_BASE_URL. getJson is the single transport: search and
 * getLyricsFromSource build per-source paths from Source.path and parse the JSON that comes back,
 * and searchAll runs search over every Source. An error from search propagates to its caller but
 * becomes an empty list inside searchAll, while a lyric error is folded into a
 * VerbatimLyricsResult that carries an error message.
 */
package com.example.LyricBox.lyrics

import android.content.Context
import com.example.LyricBox.lyrics.models.SongInfo
import com.example.LyricBox.lyrics.models.Source
import com.example.LyricBox.lyrics.models.VerbatimLyricsResult
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/** 各来源的搜索与歌词接口；服务地址来自设置 apiBaseUrl。 */
class LyricsService(val context: Context) {
    private val client = OkHttpClient()

    /**
     * Read on every call rather than cached, so a changed apiBaseUrl applies to the next request.
     */
    fun baseUrl(): String =
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("apiBaseUrl", null) ?: DEFAULT_BASE_URL

    /** 取一个 JSON 结果；HTTP 错误时抛出带状态码的异常。 */
    suspend fun getJson(path: String, headers: Map<String, String> = emptyMap()): JSONObject = withContext(Dispatchers.IO) {
        // Every path passed in starts with '/', so trimming the base's trailing slashes avoids a
        // double slash in the joined URL.
        val request = Request.Builder().url(baseUrl().trimEnd('/') + path).apply { headers.forEach { (k, v) -> header(k, v) } }.build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
            JSONObject(response.body!!.string())
        }
    }

    /** 在一个来源上搜索关键词。 */
    suspend fun search(keyword: String, source: Source): List<SongInfo> {
        val songs = getJson("/${source.path}/search?keyword=${URLEncoder.encode(keyword, "UTF-8")}").getJSONArray("songs")
        return (0 until songs.length()).map { i ->
            val song = songs.getJSONObject(i)
            SongInfo(source, song.getString("id"), song.getString("title"), song.getString("artist"),
                song.getString("album"), song.getLong("duration"), song.getString("cover"))
        }
    }

    /** 在每个来源上搜索；失败的来源没有结果。 */
    suspend fun searchAll(keyword: String): Map<Source, List<SongInfo>> =
        Source.entries.associateWith { source -> runCatching { search(keyword, source) }.getOrDefault(emptyList()) }

    suspend fun getLyricsFromSource(songInfo: SongInfo): VerbatimLyricsResult = try {
        val json = getJson("/${songInfo.source.path}/lyric?id=${songInfo.id}")
        // A blank translation becomes null; a missing lrc field throws and is turned into the
        // error result below.
        VerbatimLyricsResult(songInfo.source, songInfo.source.displayName, json.getString("lrc"), json.optString("translation").ifEmpty { null })
    } catch (e: Exception) {
        VerbatimLyricsResult(songInfo.source, songInfo.source.displayName, null, error = "获取歌词失败: ${e.message}")
    }

    companion object {
        const val DEFAULT_BASE_URL = "http://localhost:8750"
    }
}
