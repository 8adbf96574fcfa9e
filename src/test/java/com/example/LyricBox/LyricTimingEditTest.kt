/*
 * Exercises lyric editing on the timing screen. It covers importing each pasted format, using the
 * file's embedded lyrics and a TTML file beside the audio as sources, the long-press unit panel,
 * double-tap seeking, and undo of agent and translation edits. start writes a 5-second WAV and
 * launches with LRC lyrics. paste opens a sheet by its label, types into the only text field and
 * confirms with 导入. Assertions look for unit texts and m:ss.mmm times rendered on screen.
 */
package com.example.LyricBox

import androidx.activity.compose.Content
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.example.LyricBox.utils.AudioMetadataReader
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LyricTimingEditTest {
    @get:Rule val compose = createComposeRule()

    private fun start(lyrics: String = "") {
        val wav = AppHost.writeWav(File(RuntimeEnvironment.getApplication().filesDir, "edit.wav"), 5)
        val activity = AppHost.launch(
            LyricTimingActivity::class.java,
            mapOf("audioPath" to wav.path, "lyricsContent" to lyrics, "lyricsFormat" to "LRC歌词")
        ).get()
        compose.setContent { activity.Content() }
    }

    private fun paste(sheet: String, text: String) {
        compose.onNodeWithText(sheet).performClick()
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithText("导入").performClick()
    }

    @Test
    fun eachPastedLyricKindBecomesLines() {
        start()
        // Thirty-one lines in all. Chinese text splits per character, while the Latin word rain
        // stays a single unit.
        paste("纯文本", "晴天 rain" + "\n行".repeat(30))
        compose.onNodeWithText("晴").assertExists()
        compose.onNodeWithText("rain").assertExists()
        // Importing over existing lyrics asks before replacing them. After confirming, the last
        // unit ends at 0:02.000 and the old units are gone.
        paste("SPL", "[00:01.00]故[00:01.50]事[00:02.00]")
        compose.onNodeWithText("当前已有歌词，是否覆盖？").assertExists()
        compose.onNodeWithText("确定").performClick()
        compose.onNodeWithText("0:02.000").assertExists()
        compose.onNodeWithText("晴").assertDoesNotExist()
        // Word stamps inside <> set the unit bounds, so 花 ends at 0:03.600.
        paste("ELRC", "[00:03.00]<00:03.00>小<00:03.25>花<00:03.60>")
        compose.onNodeWithText("确定").performClick()
        compose.onNodeWithText("0:03.600").assertExists()
        // TTML span times are in seconds, so 黄 ends at 4.5 s, shown as 0:04.500.
        paste("TTML", """<tt xmlns="http://www.w3.org/ns/ttml"><body><div><p begin="4s" end="5s"><span begin="4s" end="4.5s">黄</span></p></div></body></tt>""")
        compose.onNodeWithText("确定").performClick()
        compose.onNodeWithText("黄").assertExists()
        compose.onNodeWithText("0:04.500").assertExists()
        // A pasted translation attaches to the existing line with no overwrite prompt, so no
        // confirm click is needed.
        paste("导入翻译", "Yellow")
        compose.onNodeWithText("Yellow").assertExists()
    }

    @Test
    fun lyricsInTheFileAndTtmlBesideItAreSources() {
        val app = RuntimeEnvironment.getApplication()
        val wav = AppHost.writeWav(File(app.filesDir, "side.wav"), 5)
        // Lyrics in the file's tag and a .ttml with the same base name in the same folder each
        // appear as a source entry.
        AudioMetadataReader.writeLyrics(app, wav.path, "[00:01.00]内[00:01.50]嵌[00:02.00]")
        File(app.filesDir, "side.ttml").writeText(
            """<tt xmlns="http://www.w3.org/ns/ttml"><body><div><p begin="3s" end="4s"><span begin="3s" end="3.5s">旁</span></p></div></body></tt>"""
        )
        val activity = AppHost.launch(LyricTimingActivity::class.java, mapOf("audioPath" to wav.path)).get()
        compose.setContent { activity.Content() }
        compose.onNodeWithText("内嵌歌词").performClick()
        compose.onNodeWithText("嵌").assertExists()
        compose.onNodeWithText("TTML文件").performClick()
        // Loading the TTML over the embedded lyrics asks to replace them, hence the confirm click.
        compose.onNodeWithText("确定").performClick()
        compose.onNodeWithText("旁").assertExists()
    }

    @Test
    fun longPressOpensPanelAndSetsStartFromPlaybackTime() {
        // Units start at 0.10 s and 0.20 s. The slider then moves playback to 1 500 ms, away from
        // both.
        start("[00:00.10]故[00:00.20]事[00:00.30]")
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(1500f) }
        compose.onNodeWithText("故").performTouchInput { longClick() }
        // 设为开始 copies the playback position, 0:01.500, into the unit's start. 开始+ then adds the
        // nudge step, 100 ms here, giving 0:01.600. 撤销 restores 0:01.500.
        compose.onNodeWithText("设为开始").performClick()
        compose.onNodeWithText("0:01.500").assertExists()
        compose.onNodeWithText("开始+").performClick()
        compose.onNodeWithText("0:01.600").assertExists()
        compose.onNodeWithText("撤销").performClick()
        compose.onNodeWithText("0:01.500").assertExists()
    }

    @Test
    fun doubleTapSeeksToUnitStart() {
        start("[00:02.25]故[00:03.00]")
        // A single tap does not seek, so the position stays at 0:00.000. The second tap completes
        // a double tap, which seeks to the unit's start of 2.25 s.
        compose.onNodeWithText("故").performClick()
        compose.onNodeWithText("0:00.000 / 0:05.000").assertExists()
        compose.onNodeWithText("故").performClick()
        compose.onNodeWithText("0:02.250 / 0:05.000").assertExists()
    }

    @Test
    fun agentAndTranslationEditsAreUndoneNewestFirst() {
        start("[00:01.00]故事")
        // Choosing 右 for the agent and then adding a translation records two undo steps. Undo
        // removes the translation first, and only the second undo brings back 左.
        compose.onNodeWithText("左").performClick()
        compose.onNodeWithText("右").performClick()
        compose.onNodeWithText("右").assertExists()
        compose.onNodeWithText("翻译").performClick()
        // The field is matched by its dialog ancestor so that the translation dialog's own input
        // is the one that receives the text.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("story")
        compose.onNodeWithText("确定").performClick()
        compose.onNodeWithText("story").assertExists()
        compose.onNodeWithText("撤销").performClick()
        compose.onNodeWithText("story").assertDoesNotExist()
        compose.onNodeWithText("右").assertExists()
        compose.onNodeWithText("撤销").performClick()
        compose.onNodeWithText("左").assertExists()
    }
}
