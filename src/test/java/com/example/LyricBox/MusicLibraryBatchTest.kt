/*
 * Drives the music library's batch actions: renaming by pattern, matching lyrics into files,
 * cancelling a match run, and passing the selected paths to the batch editor. batch writes tagged
 * WAV files named by index into the external Music folder and waits until the last title is
 * listed. It then long-presses the first title to enter selection, selects all and opens the given
 * menu entry. The cancel test calls performBatchLyricsMatch directly instead of going through the
 * screen.
 */
package com.example.LyricBox

import android.os.Environment
import androidx.activity.compose.Content
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.example.LyricBox.AppHost.waitForText
import com.example.LyricBox.utils.AudioMetadataReader
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MusicLibraryBatchTest {
    @get:Rule val compose = createComposeRule()
    private val music get() = File(Environment.getExternalStorageDirectory(), "Music")

    /** Starts the library on the songs, selects them all and opens the batch menu's entry. */
    private fun batch(entry: String, vararg songs: Pair<String, String>): MusicLibraryActivity {
        songs.forEachIndexed { i, (title, artist) -> AppHost.writeTagged(File(music, "$i.wav"), title, artist) }
        val activity = AppHost.launch(MusicLibraryActivity::class.java).get()
        compose.setContent { activity.Content() }
        compose.waitForText(songs.last().first, substring = true)
        // The first match is taken because one title can appear more than once, as with the two 同名
        // songs in the clash test.
        compose.onAllNodesWithText(songs[0].first)[0].performTouchInput { longClick() }
        compose.onNodeWithText("全选").performClick()
        compose.onNodeWithContentDescription("批量操作").performClick()
        compose.onNodeWithText(entry).performClick()
        return activity
    }

    @Test
    fun renameByPatternRenamesFilesAndKeepsThemListed() {
        batch("批量重命名", "晴" to "林夏", "雨" to "周小北", "雪" to "Ada")
        // Picks the {title} - {artist} pattern. The preview lists each target name, such as 雨 -
        // 周小北.wav for 1.wav.
        compose.onNodeWithText("{title} - {artist}").performClick()
        compose.onNodeWithText("→ 雨 - 周小北.wav").assertExists()
        compose.onNodeWithText("确认重命名").performClick()
        compose.waitForText("重命名完成：成功 3/3", substring = true)
        // All three files are renamed, and none of the index names 0.wav to 2.wav remain.
        assertEquals(listOf("晴 - 林夏.wav", "雨 - 周小北.wav", "雪 - Ada.wav"), music.list()!!.sorted())
        compose.onNodeWithText("关闭").performClick()
        compose.onNodeWithText("雪").assertExists()
    }

    @Test
    fun nameClashAndMissingFileFail() {
        val activity = batch("批量重命名", "同名" to "林夏", "同名" to "林夏", "丢失" to "林夏")
        // No pattern is chosen, and the expected list below shows names like 林夏 - 同名.wav. Songs 0
        // and 1 map to that same target, and 2.wav vanishes after listing. The result is one
        // success, one clash and one missing file.
        File(music, "2.wav").delete()
        compose.onNodeWithText("确认重命名").performClick()
        compose.waitForText("重命名完成：成功 1/3", substring = true)
        compose.onNodeWithText("失败：已存在同名文件").assertExists()
        compose.onNodeWithText("失败：文件不存在").assertExists()
        // Only the renamed file changes in the list; the one that clashed stays under its own name.
        assertEquals(listOf("1.wav", "2.wav", "林夏 - 同名.wav"), loadCachedAudioFiles(activity).map { File(it.path).name }.sorted())
    }

    @Test
    fun matchWritesTheBestLyricsIntoEachFile() {
        batch("批量匹配歌词", "星河漫步" to "林夏", "雨后" to "林夏")
        // 全覆盖 replaces any lyrics already in the files. Each read-back only needs to contain a
        // character from the matched lyrics.
        compose.onNodeWithText("全覆盖").performClick()
        compose.onNodeWithText("开始匹配").performClick()
        compose.waitForText("已匹配 2", substring = true)
        assertTrue(AudioMetadataReader.readLyrics(File(music, "0.wav").path)!!.contains("沿"))
        assertTrue(AudioMetadataReader.readLyrics(File(music, "1.wav").path)!!.contains("雨"))
    }

    @Test
    fun fillModeSkipsFilesThatHaveLyrics() {
        music.mkdirs()
        val app = RuntimeEnvironment.getApplication()
        val has = AppHost.writeTagged(File(music, "9.wav"), "星河漫步", "林夏")
        AudioMetadataReader.writeLyrics(app, has.path, "旧歌词")
        batch("批量匹配歌词", "雨后" to "林夏")
        // 全补充 fills only files that have no lyrics. 9.wav already holds 旧歌词, so it is reported as
        // skipped and its text is left unchanged.
        compose.onNodeWithText("全补充").performClick()
        compose.onNodeWithText("开始匹配").performClick()
        compose.waitForText("已跳过 1：星河漫步", substring = true)
        assertEquals("旧歌词", AudioMetadataReader.readLyrics(has.path))
    }

    @Test
    fun cancelStopsBeforeTheEnd() = runBlocking {
        AppHost.configureDevices()
        val files = listOf("星河漫步" to "林夏", "雨后" to "林夏", "晚风" to "周小北").mapIndexed { i, (title, artist) ->
            val file = AppHost.writeTagged(File(music, "$i.wav"), title, artist)
            AudioFile(file.path, title, artist, "", 2000, file.length(), 0, 0, null, "")
        }
        var checks = 0
        var result: BatchLyricMatchResult? = null
        // checks++ > 0 compares the old value, so the cancel check returns false on its first call
        // and true afterwards. Only 星河漫步 is matched, and 1.wav gets no lyrics.
        performBatchLyricsMatch(RuntimeEnvironment.getApplication(), files, BatchLyricMatchConfig(true), { checks++ > 0 }, { _, _ -> }) { result = it }
        assertEquals(listOf("星河漫步"), result!!.matched)
        assertNull(AudioMetadataReader.readLyrics(files[1].path))
    }

    @Test
    fun batchEditOpensTheEditorWithTheSelectedPaths() {
        val activity = batch("批量编辑", "晴" to "林夏", "雨" to "周小北")
        // 批量编辑 starts the editor for a result, with the selected paths in the audioPaths
        // string-list extra.
        val paths = shadowOf(activity).nextStartedActivityForResult.intent.getStringArrayListExtra("audioPaths")!!
        assertEquals(listOf("0.wav", "1.wav"), paths.map { File(it).name }.sorted())
    }
}
