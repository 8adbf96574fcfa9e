/*
 * Drives the timing screen's preview and embed actions under Robolectric, using a 40-second WAV
 * and a 30-line LRC. start writes the audio, launches LyricTimingActivity with the path, lyrics
 * and format as string extras, and hosts its content in the compose rule. Tests then find buttons
 * by their text. The embed test compares what AudioMetadataReader reads back from the file with
 * the output of the same serializers applied to the parsed lines.
 */
package com.example.LyricBox

import android.app.AppOpsManager
import android.os.Environment
import android.provider.Settings
import androidx.activity.compose.Content
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.example.LyricBox.AppHost.waitForText
import com.example.LyricBox.utils.AudioMetadataReader
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LyricPreviewEmbedTest {
    @get:Rule val compose = createComposeRule()
    /**
     * Line n opens at n.00 s and carries a closing stamp at n.80 s, for example
     * [00:25.00]第25行[00:25.80].
     */
    private val lrc = (0 until 30).joinToString("\n") { "[00:%02d.00]第${it}行[00:%02d.80]".format(it, it) }

    private fun start(wav: File): LyricTimingActivity {
        AppHost.writeWav(wav, 40)
        val activity = AppHost.launch(LyricTimingActivity::class.java, mapOf("audioPath" to wav.path, "lyricsContent" to lrc, "lyricsFormat" to "LRC歌词")).get()
        compose.setContent { activity.Content() }
        return activity
    }

    @Test
    fun previewFollowsPlaybackAndTapSeeks() {
        start(File(RuntimeEnvironment.getApplication().filesDir, "preview.wav"))
        compose.onNodeWithText("预览").performClick()
        compose.onNodeWithText("第25行").assertDoesNotExist()
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(25_500f) }
        compose.onNodeWithText("第25行").assertExists()
        // Tapping a preview line seeks to that line's start, 27 s, which is shown against the 40 s
        // length.
        compose.onNodeWithText("第27行").performClick()
        compose.onNodeWithText("0:27.000 / 0:40.000").assertExists()
    }

    @Test
    fun eachEmbedWritesItsTextIntoTheFile() {
        val wav = File(RuntimeEnvironment.getApplication().filesDir, "embed.wav")
        start(wav)
        val lines = parseSPLLrcLyrics(lrc).second
        // Each button writes its own serialization of the same parsed lines. The read-back must
        // match it exactly, so each embed fully replaces the previous one in the file.
        listOf("嵌入逐字LRC" to lines.toWordLrc(), "嵌入逐行LRC" to lines.toLineLrc(), "嵌入TTML" to lines.toTtml()).forEach { (button, text) ->
            compose.onNodeWithText(button).performClick()
            compose.waitForText("歌词已成功嵌入到音频文件")
            assertEquals(text, AudioMetadataReader.readLyrics(wav.path))
            // Dismisses the success dialog so that the next button can be clicked.
            compose.onNodeWithText("确定").performClick()
        }
    }

    @Test
    fun failedWriteShowsErrorAndSharedStorageAsksForPermission() {
        val gone = File(RuntimeEnvironment.getApplication().filesDir, "gone.wav")
        start(gone)
        // Deleting the file after launch makes the write fail, and the error dialog names the
        // missing path.
        gone.delete()
        compose.onNodeWithText("嵌入TTML").performClick()
        compose.waitForText("文件不存在: ${gone.path}")
        compose.onNodeWithText("错误").assertExists()

        val shared = File(Environment.getExternalStorageDirectory(), "Music/shared.wav")
        val app = RuntimeEnvironment.getApplication()
        // With the all-files-access op set to ignored, embedding into a file under the shared
        // Music folder shows the permission dialog. Its settings button starts the all-files
        // access settings screen.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_IGNORED)
        val activity = start(shared)
        compose.onNodeWithText("嵌入逐行LRC").performClick()
        compose.waitForText("需要权限")
        compose.onNodeWithText("设置权限").performClick()
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).nextStartedActivity.action)
    }
}
