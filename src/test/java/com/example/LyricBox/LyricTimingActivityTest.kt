/*
 * Covers LyricTimingActivity's audio handling and exit paths: loading, playing and seeking a WAV;
 * converting m4a to WAV; picking audio through the document picker; the back prompt for unsaved
 * lyrics; and the warning shown when a listed package is installed. start launches the activity
 * with string extras through AppHost and hosts its content. AppHost.idle and ShadowLooper steps
 * let background conversion and posted main-thread work finish before each check. Times appear as
 * position / length in m:ss.mmm.
 */
package com.example.LyricBox

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Process
import android.provider.OpenableColumns
import androidx.activity.compose.Content
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class LyricTimingActivityTest {
    @get:Rule val compose = createComposeRule()
    private val files = RuntimeEnvironment.getApplication().filesDir

    private fun start(extras: Map<String, String> = emptyMap()): LyricTimingActivity {
        val activity = AppHost.launch(LyricTimingActivity::class.java, extras).get()
        compose.setContent { activity.Content() }
        return activity
    }

    @Test
    fun startsWithAudioThenPlaysAndSeeks() {
        // A 3-second WAV gives the length 0:03.000, shown before any playback.
        val wav = AppHost.writeWav(File(files, "song.wav"), 3)
        start(mapOf("audioPath" to wav.path, "sourceTitle" to "晴天"))
        // The sourceTitle extra appears as text on the screen.
        compose.onNodeWithText("晴天").assertExists()
        compose.onNodeWithText("0:00.000 / 0:03.000").assertExists()
        // Seeks to 1 500 ms while paused. AppHost.idle then runs pending work before playback
        // starts.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(1500f) }
        AppHost.idle()
        compose.onNodeWithText("播放").performClick()
        compose.mainClock.advanceTimeBy(300)
        // The shown time is now polled from the player, which was seeked.
        compose.onNodeWithText("0:01.500 / 0:03.000").assertExists()
        compose.onNodeWithText("暂停").performClick()
        compose.onNodeWithText("播放").assertExists()

        // A file that exists but can't be played opens with no audio instead of crashing.
        val bad = File(files, "bad.mp3").apply { writeText("不是音频") }
        assertFalse(AppHost.launch(LyricTimingActivity::class.java, mapOf("audioPath" to bad.path)).get().isFinishing)
    }

    @Test
    fun m4aIsConvertedToWavAndLoaded() {
        // The content is a repeating byte pattern. AppHost.addDecodableTrack is what lets the
        // activity decode this file.
        val m4a = File(files, "track.m4a").apply { writeBytes(ByteArray(16000) { (it % 50).toByte() }) }
        AppHost.addDecodableTrack(m4a)
        val activity = start(mapOf("audioPath" to m4a.path))
        // The conversion dialog stays up while decoding runs in the background.
        compose.onNodeWithText("音频转码").assertExists()
        // idle(1500) runs the background work. The main looper is then stepped 600 ms so the
        // result is delivered and the dialog closes.
        AppHost.idle(1500)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        val wav = File(activity.cacheDir, "track.wav")
        // 44 header bytes plus the 16 000 decoded bytes, so the data is neither padded nor
        // trimmed. The screen then reports a length of 0:01.000.
        assertEquals(44L + 16000, wav.length())
        compose.onNodeWithText("音频转码").assertDoesNotExist()
        compose.onNodeWithText("0:00.000 / 0:01.000").assertExists()
    }

    @Test
    fun picksAudioThroughOpenDocument() {
        val activity = start()
        // Registers a cursor whose DISPLAY_NAME column holds the file name, so the activity can
        // read the picked document's name from the content resolver.
        fun named(file: File) = Uri.fromFile(file).also { uri ->
            shadowOf(activity.contentResolver).setCursor(uri, RoboCursor().apply {
                setColumnNames(listOf(OpenableColumns.DISPLAY_NAME))
                setResults(arrayOf(arrayOf(file.name)))
            })
        }
        val wav = named(AppHost.writeWav(File(files, "picked.wav"), 2))
        compose.onNodeWithText("打开音频").performClick()
        // The open-audio button starts ACTION_OPEN_DOCUMENT for a result. receiveResult returns
        // the file URI as if the user had chosen it.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(wav))
        compose.onNodeWithText("0:00.000 / 0:02.000").assertExists()

        // 转码 of the picked copy writes the WAV beside it and leaves the copy as it was.
        val copy = File(activity.cacheDir, "temp_picked.wav")
        val copied = copy.readBytes()
        AppHost.addDecodableTrack(copy)
        compose.onNodeWithText("转码").performClick()
        AppHost.idle(1500)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        assertArrayEquals(copied, copy.readBytes())
        compose.onNodeWithText("音频转码").assertDoesNotExist()

        // A picked m4a is converted and becomes the screen's file.
        val m4a = named(File(files, "b.m4a").apply { writeBytes(ByteArray(16000)) })
        // The cacheDir copy, temp_b.m4a, is registered as decodable before the pick, so converting
        // the copy succeeds.
        AppHost.addDecodableTrack(File(files, "b.m4a").copyTo(File(activity.cacheDir, "temp_b.m4a")))
        compose.onNodeWithText("打开音频").performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(m4a))
        AppHost.idle(1500)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        // After conversion the screen shows the copy's name, and the length comes from the
        // converted 1 s WAV.
        compose.onNodeWithText("temp_b.m4a").assertExists()
        compose.onNodeWithText("0:00.000 / 0:01.000").assertExists()
    }

    @Test
    fun backAsksOnlyWhenLyricsExist() {
        // Plain-text lyrics split Chinese text per character, so 晴 appears as a unit of its own.
        val withLyrics = start(mapOf("lyricsContent" to "晴天", "lyricsFormat" to "纯文本歌词"))
        compose.onNodeWithText("晴").assertExists()
        // With lyrics loaded, back only opens the unsaved-lyrics prompt. The activity finishes
        // once 退出 is chosen.
        @Suppress("DEPRECATION") withLyrics.onBackPressed()
        compose.onNodeWithText("歌词尚未保存，确定要退出吗？").assertExists()
        assertFalse(withLyrics.isFinishing)
        compose.onNodeWithText("退出").performClick()
        assertTrue(withLyrics.isFinishing)

        val without = AppHost.launch(LyricTimingActivity::class.java).get()
        // With no lyrics loaded, back finishes the activity straight away.
        @Suppress("DEPRECATION") without.onBackPressed()
        assertTrue(without.isFinishing)
    }

    @Test
    fun crackToolOnDeviceShowsWarningWhoseButtonEndsTheApp() {
        // Installing a package with this name makes the activity show the 警告 dialog on start. Its
        // 退出 button both finishes the activity and kills the process.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.chelpus.lackypatch" })
        val activity = start()
        compose.onNodeWithText("警告").assertExists()
        compose.onNodeWithText("退出").performClick()
        assertTrue(activity.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
