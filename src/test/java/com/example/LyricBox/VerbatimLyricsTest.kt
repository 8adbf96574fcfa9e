/*
 * Runs Robolectric Compose UI tests for the lyric search screen, which is launched with an
 * "autoSearchKeyword" extra and rendered through Content(). The expected group counts follow
 * LyricsServer's CATALOGUE. For example, "林夏" matches 星河漫步 and 雨后, which are both on NE and QM,
 * while only 星河漫步 is on itunes, which gives NE (2), QM (2) and AM (1). The tests cover grouping,
 * the missing Apple Music token error, the display toggles, and importing lyrics back into
 * LyricTimingActivity.
 */
package com.example.LyricBox

import androidx.activity.compose.Content
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.example.LyricBox.AppHost.waitForText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VerbatimLyricsTest {
    @get:Rule val compose = createComposeRule()

    private fun search(keyword: String): VerbatimLyricsActivity {
        // Unlike SongMetadataEditTest, this does not wait here, so each test waits for its own
        // first expected text.
        val activity = AppHost.launch(VerbatimLyricsActivity::class.java, mapOf("autoSearchKeyword" to keyword)).get()
        compose.setContent { activity.Content() }
        return activity
    }

    @Test
    fun keywordFindsSongsGroupedBySourceOrNothing() {
        search("林夏")
        compose.waitForText("▼ NE (2)")
        compose.onNodeWithText("▼ QM (2)").assertExists()
        // Clicking a group header flips its arrow from ▼ to ▶ while the count stays the same.
        compose.onNodeWithText("▼ AM (1)").performClick()
        compose.onNodeWithText("▶ AM (1)").assertExists()
    }

    @Test
    fun appleMusicWithoutTokenShowsItsError() {
        search("晚风")
        compose.waitForText("▼ AM (1)")
        // Turning off "按来源分组" shows a flat list with rows labelled "[source] title".
        compose.onNodeWithText("按来源分组").performClick()
        compose.onNodeWithText("[AM] 晚风").performClick()
        // No token is stored in the settings preferences here, so opening an AM result fails with
        // the message that names the setting.
        compose.waitForText("未设置 APPLE_MUSIC_MEDIA_USER_TOKEN，请在设置中填写")
    }

    @Test
    fun optionsChangeTheLyricsShown() {
        search("雨后")
        compose.waitForText("▼ NE (1)")
        compose.onNodeWithText("按来源分组").performClick()
        compose.onNodeWithText("[NE] 雨后").performClick()
        // By default the NE result shows only the timed lines. The credit lines the server sends
        // are not in this exact text.
        compose.waitForText("[00:02.00]雨停了\n[00:05.00]街道亮了")
        compose.onAllNodes(isToggleable())[0].performClick()
        // The first toggle interleaves each translation right after its original line, with the
        // same timestamp.
        compose.onNodeWithText("[00:02.00]雨停了\n[00:02.00]After the rain\n[00:05.00]街道亮了\n[00:05.00]The street is bright").assertExists()
        compose.onAllNodes(isToggleable())[1].performClick()
        // The second toggle brings back the credit lines. The traditional-character credit the
        // server sends appears here in simplified characters.
        compose.onNodeWithText("[00:00.00]作词 : 林夏\n[00:00.00]作词：蓝色海湾", substring = true).assertExists()
    }

    @Test
    fun importFromTimingScreenReplacesItsLinesAfterAsking() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
            .putString("APPLE_MUSIC_MEDIA_USER_TOKEN", "token").commit()
        val timing = AppHost.launch(LyricTimingActivity::class.java,
            mapOf("sourceTitle" to "星河漫步", "sourceArtist" to "林夏", "lyricsContent" to "旧歌词")).get()
        // Renders whichever activity AppHost currently shows, so the same compose tree follows the
        // switch from the timing screen to the search screen and back.
        compose.setContent { AppHost.shown.value?.Content() }
        compose.onNodeWithText("获取歌词").performClick()
        val search = AppHost.follow<VerbatimLyricsActivity>(timing)
        compose.waitForText("▼ AM (1)")
        compose.onNodeWithText("按来源分组").performClick()
        compose.onNodeWithText("[AM] 星河漫步").performClick()
        compose.waitForText("导入")
        // The AM result starts without its translation. The third toggle adds it before importing.
        compose.onNodeWithText("Walking along the river of stars", substring = true).assertDoesNotExist()
        compose.onAllNodes(isToggleable())[2].performClick()
        compose.onNodeWithText("导入").performSemanticsAction(SemanticsActions.OnClick)
        assertTrue(search.isFinishing)
        // Hands the finished search's result back to the timing screen, which already holds lyrics
        // and therefore asks before overwriting them.
        AppHost.returnResult(search)
        compose.onNodeWithText("当前已有歌词，是否覆盖？").assertExists()
        compose.onNodeWithText("确定").performClick()
        compose.onNodeWithText("沿").assertExists()
        compose.onNodeWithText("Walking along the river of stars").assertExists()
        // After confirming, the imported words and translation replace the old text, which is
        // checked by a single character from each.
        compose.onNodeWithText("旧").assertDoesNotExist()
    }
}
