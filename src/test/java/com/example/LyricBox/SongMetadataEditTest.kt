/*
 * Runs Robolectric Compose UI tests against SongMetadataEditActivity. Each test launches the
 * activity with an "audioPath" or "audioPaths" extra, renders its content in the compose rule, and
 * drives the form through text fields, scrolling and the save button. Results are checked by
 * reading the tags back from disk with jaudiotagger, or by inspecting the intents the activity
 * started. File picks are simulated by answering the activity's pending for-result request through
 * Robolectric's shadow. The scroll indices 0, 12, 13 and 14 depend on the order of the form's
 * rows.
 */
package com.example.LyricBox

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import androidx.activity.compose.Content
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.example.LyricBox.AppHost.waitForText
import com.example.LyricBox.utils.AudioMetadataReader
import java.io.File
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SongMetadataEditTest {
    /**
     * Drives the content that edit renders through activity.Content().
     */
    @get:Rule val compose = createComposeRule()
    /**
     * Getter rather than a stored value, so every access rebuilds the File and runs mkdirs, and
     * the Music folder exists before any file is written into it.
     */
    private val music get() = File(Environment.getExternalStorageDirectory(), "Music").apply { mkdirs() }
    /**
     * Written on first use with title "Apple", artist "林夏" and album "夜航", which the later
     * assertions and the expected "Apple 林夏" keyword rely on. JUnit makes a new test instance per
     * test, so each test that touches apple writes it again.
     */
    private val apple by lazy { AppHost.writeTagged(File(music, "apple.wav"), "Apple", "林夏", "夜航") }

    private fun edit(intent: Intent.() -> Unit): SongMetadataEditActivity {
        // The explicit class name in package com.example.LyricBox targets the activity, and the
        // caller's block then adds the extras that choose single-file or batch mode.
        val activity = AppHost.launch<SongMetadataEditActivity>(Intent().setClassName("com.example.LyricBox", SongMetadataEditActivity::class.java.name).apply(intent)).get()
        // The activity's setContent only stores its composable, so nothing appears until the test
        // renders it here through Content().
        compose.setContent { activity.Content() }
        // The form is treated as ready once the "标题" label is on screen. Tests that need loaded
        // values wait again for those values.
        compose.waitForText("标题")
        return activity
    }

    /**
     * Reads the file again on each call, so an assertion sees what the activity saved rather than
     * a cached tag.
     */
    private fun tag(file: File) = AudioFileIO.read(file).tag

    private fun pick(activity: Activity, file: File) {
        // Takes the intent of the latest startActivityForResult, which is the picker the activity
        // just opened.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // Delivers RESULT_OK with a file Uri for that request. onActivityResult maps the request
        // code back to the registered callback, and OpenDocument's parseResult turns the reply
        // into the Uri the activity sees.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Index 14 is the row that holds the cover buttons.
     */
    private fun scrollToCovers() = compose.onNode(hasScrollToIndexAction()).performScrollToIndex(14)

    @Test
    fun editedTitleIsSavedToTheFile() {
        edit { putExtra("audioPath", apple.path) }
        compose.waitForText("Apple")
        // Clears the field that shows the loaded title, then types into the field labelled "标题",
        // so the new text replaces the old value instead of being appended to it.
        compose.onNodeWithText("Apple").performTextClearance()
        compose.onNode(hasText("标题")).performTextInput("Pear")
        compose.onNodeWithContentDescription("保存").performClick()
        compose.waitForText("操作成功")
        assertEquals("Pear", tag(apple).getFirst(FieldKey.TITLE))
        // The album must be unchanged, which shows that saving one edited field leaves the other
        // tags as they were.
        assertEquals("夜航", tag(apple).getFirst(FieldKey.ALBUM))

        // A song gone since the library's last scan opens with the reason in an error dialog.
        apple.delete()
        // Reopens the same path after the file has been deleted. The error dialog must name that
        // path.
        edit { putExtra("audioPath", apple.path) }
        compose.waitForText("错误")
        compose.onNodeWithText(apple.path, substring = true).assertExists()
    }

    @Test
    fun batchEditWritesOnlyTheEditedFieldToEveryFile() {
        val other = AppHost.writeTagged(File(music, "other.wav"), "Other", "周小北", "城南旧事")
        // The two files get different lyrics, so in batch mode the lyrics row has no common value
        // and shows the "多个值" placeholder.
        listOf(apple to "晴天", other to "雨天").forEach { (file, lyrics) -> AudioMetadataReader.writeLyrics(RuntimeEnvironment.getApplication(), file.path, lyrics) }
        edit { putStringArrayListExtra("audioPaths", arrayListOf(apple.path, other.path)) }
        compose.waitForText("多个值")
        // Index 12 is the lyrics row.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(12)
        compose.onNode(hasText("歌词") and hasText("多个值")).assertExists()
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        // Only the album is typed. Each file's other fields, such as the title checked below, must
        // keep their own value.
        compose.onNode(hasText("专辑")).performTextInput("合集")
        compose.onNodeWithContentDescription("保存").performClick()
        compose.waitForText("批量修改成功")
        assertEquals(listOf("合集", "合集"), listOf(tag(apple), tag(other)).map { it.getFirst(FieldKey.ALBUM) })
        assertEquals(listOf("Apple", "Other"), listOf(tag(apple), tag(other)).map { it.getFirst(FieldKey.TITLE) })
    }

    @Test
    fun coverIsReplacedThenRemoved() {
        val png = File(music, "cover.png").apply {
            // Writes an 8×8 solid red PNG to use as the picked image.
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val activity = edit { putExtra("audioPath", apple.path) }
        scrollToCovers()
        compose.onNodeWithText("选择图片封面").performClick()
        pick(activity, png)
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        compose.onNodeWithContentDescription("保存").performClick()
        compose.waitForText("操作成功")
        assertNotNull(tag(apple).firstArtwork)
        // Dismisses the success dialog before the removal step.
        compose.onNodeWithText("确定").performClick()
        scrollToCovers()
        // A tap right after a dialog closes does not reach the button in the test window, so its click action is invoked.
        compose.onNodeWithText("移除图片封面").performSemanticsAction(SemanticsActions.OnClick)
        // Removing the cover asks for confirmation first, and the removal only reaches the file on
        // the next save.
        compose.onNodeWithText("确认移除").performClick()
        compose.onNodeWithContentDescription("保存").performClick()
        compose.waitForText("操作成功")
        assertNull(tag(apple).firstArtwork)
    }

    @Test
    fun videoCoverIsStoredUnderTheAlbumName() {
        // 64 bytes counting 0 to 63. The content is only compared byte for byte with the stored
        // copy.
        val video = File(music, "clip.mp4").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val activity = edit { putExtra("audioPath", apple.path) }
        scrollToCovers()
        compose.onNodeWithText("选择视频封面").performClick()
        pick(activity, video)
        // The label built from the album name "夜航" shows the clip was taken as the cover and is
        // playing.
        compose.waitForText("夜航.mp4（播放中）")
        // The clip is copied into the app's external files directory as VideoCovers/<album>.mp4
        // with identical bytes.
        assertTrue(File(activity.getExternalFilesDir(null), "VideoCovers/夜航.mp4").readBytes().contentEquals(video.readBytes()))
    }

    @Test
    fun leavingWithUnsavedChangesAsks() {
        val activity = edit { putExtra("audioPath", apple.path) }
        // Typing a genre marks the form as changed, so the back press below must ask before
        // leaving.
        compose.onNode(hasText("流派")).performTextInput("民谣")
        @Suppress("DEPRECATION") activity.onBackPressed()
        compose.onNodeWithText("存在未保存的数据，是否放弃修改？").assertExists()
        compose.onNodeWithText("放弃修改").performClick()
        // Choosing "放弃修改" finishes the activity without saving.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun lyricsAndTimingLaunchesCarryTheSong() {
        val activity = edit { putExtra("audioPath", apple.path) }
        compose.waitForText("Apple")
        // Index 13 is the lyrics row.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(13)
        compose.onNodeWithText("获取歌词").performClick()
        // The lyrics search is started for result, with the keyword built from title and artist
        // joined by a space.
        assertEquals("Apple 林夏", shadowOf(activity).nextStartedActivityForResult.intent.getStringExtra("autoSearchKeyword"))
        compose.onNodeWithText("开始编辑歌词").performClick()
        val timing = shadowOf(activity).nextStartedActivity
        assertEquals(LyricTimingActivity::class.java.name, timing.component!!.className)
        // The timing screen receives the song's path, title and artist as extras.
        assertEquals(listOf(apple.path, "Apple", "林夏"), listOf("audioPath", "sourceTitle", "sourceArtist").map { timing.getStringExtra(it) })
    }
}
