/*
 * Checks that choices made in SettingsActivity take effect elsewhere: the library's tap action,
 * the timing nudge step, and that cancelling a choice stores nothing. set launches the settings,
 * composes the shown activity and opens the setting by its label. It then clicks the last node
 * carrying the choice text, because the same text can also show the current value on the page.
 */
package com.example.LyricBox

import android.os.Environment
import androidx.activity.compose.Content
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.example.LyricBox.AppHost.waitForText
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val compose = createComposeRule()
    /**
     * The same preferences file, settings, that the settings screen writes. Mode 0 is private.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0)

    /** Opens the settings, then sets the setting under [label] to [choice] with its confirm button. */
    private fun set(label: String, choice: String, confirm: Boolean = true) {
        AppHost.launch(SettingsActivity::class.java)
        compose.setContent { AppHost.shown.value?.Content() }
        compose.onNodeWithText(label).performClick()
        compose.onAllNodesWithText(choice).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        compose.onNodeWithText(if (confirm) "确定" else "取消").performClick()
    }

    @Test
    fun tapActionEditMetadataMakesLibraryTapOpenTheEditor() {
        set("点击歌曲默认操作", "编辑元数据")
        AppHost.writeTagged(File(Environment.getExternalStorageDirectory(), "Music/a.wav"), "Apple")
        val library = AppHost.launch(MusicLibraryActivity::class.java).get()
        compose.waitForText("Apple")
        compose.onNodeWithText("Apple").performClick()
        // With this tap action set, a plain tap on a song starts SongMetadataEditActivity for a
        // result.
        assertEquals(SongMetadataEditActivity::class.java.name, shadowOf(library).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun rewindStepSetsTheTimingNudge() {
        set("快进/快退时间", "500ms")
        compose.onNodeWithText("500ms").assertExists()
        AppHost.launch(LyricTimingActivity::class.java, mapOf("lyricsContent" to "[00:01.00]故[00:02.00]", "lyricsFormat" to "LRC歌词"))
        compose.onNodeWithText("故").performTouchInput { longClick() }
        // With a 500 ms step, 开始+ moves the unit's start from 1.00 s to 0:01.500.
        compose.onNodeWithText("开始+").performClick()
        compose.onNodeWithText("0:01.500").assertExists()
    }

    @Test
    fun cancelLeavesTheValueUnchanged() {
        set("QM 元数据封面尺寸", "1500px", confirm = false)
        // Cancelling leaves qmCoverSize unstored. After the dialog closes, 500px still appears
        // three times and 1500px not at all.
        assertEquals(false, prefs.contains("qmCoverSize"))
        assertEquals(3, compose.onAllNodesWithText("500px").fetchSemanticsNodes().size)
        compose.onNodeWithText("1500px").assertDoesNotExist()
    }
}
