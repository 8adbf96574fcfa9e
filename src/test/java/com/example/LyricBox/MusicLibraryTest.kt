/*
 * Checks the library screen. It covers scanning the external Music folder including subfolders,
 * title order, search, the cached list on later starts, selection modes, and the song options that
 * open the timing screen or the metadata editor. start launches MusicLibraryActivity and composes
 * whatever AppHost.shown holds, so an activity launched later in the same test takes over the
 * screen. top reads a node's top edge in root coordinates so list order can be compared.
 */
package com.example.LyricBox

import android.os.Environment
import androidx.activity.compose.Content
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.example.LyricBox.AppHost.waitForText
import com.example.LyricBox.utils.AudioMetadataReader
import java.io.File
import java.util.concurrent.TimeUnit
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MusicLibraryTest {
    @get:Rule val compose = createComposeRule()
    private val music = File(Environment.getExternalStorageDirectory(), "Music")

    private fun start(): MusicLibraryActivity {
        val activity = AppHost.launch(MusicLibraryActivity::class.java).get()
        compose.setContent { AppHost.shown.value?.Content() }
        return activity
    }

    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    private fun threeSongs() {
        AppHost.writeTagged(File(music, "b.wav"), "Banana")
        AppHost.writeTagged(File(music, "a.wav"), "Apple", "林夏", "夜航")
        // c.wav sits in a subfolder and must still be found. Only Apple has an artist, 林夏.
        AppHost.writeTagged(File(music, "sub/c.wav"), "Cherry")
    }

    @Test
    fun scanListsSortedSearchNarrowsAndNextStartShowsCache() {
        threeSongs()
        start()
        compose.waitForText("Cherry")
        // Rows are ordered by title, Apple, Banana, Cherry, which also holds here across the
        // subfolder.
        assertTrue(top("Apple") < top("Banana") && top("Banana") < top("Cherry"))
        // Searching 林夏 matches Apple's artist, so Banana, which has no artist, drops out of the
        // list.
        compose.onNode(hasSetTextAction()).performTextInput("林夏")
        compose.onNodeWithText("Apple").assertExists()
        compose.onNodeWithText("Banana").assertDoesNotExist()

        // A second launch shows the stored list at once with the cache notice. Scanning clears the
        // notice, and the 扫描完成 message is gone after 3 s of main-looper time.
        AppHost.launch(MusicLibraryActivity::class.java)
        compose.onNodeWithText("当前显示的是缓存的列表，点击扫描更新").assertExists()
        compose.onNodeWithText("Banana").assertExists()
        compose.onNodeWithText("扫描").performClick()
        compose.waitForText("扫描完成，共 3 首")
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        compose.onNodeWithText("扫描完成，共 3 首").assertDoesNotExist()
        compose.onNodeWithText("当前显示的是缓存的列表，点击扫描更新").assertDoesNotExist()
    }

    @Test
    fun tapLongPressAndCheckSelect() {
        threeSongs()
        start()
        compose.waitForText("Cherry")
        // A long press starts selection with Apple. In selection mode, a tap on a row toggles it,
        // and so does the third toggleable node, which adds the remaining song.
        compose.onNodeWithText("Apple").performTouchInput { longClick() }
        compose.onNodeWithText("已选 1 首").assertExists()
        compose.onNodeWithText("Banana").performClick()
        compose.onNodeWithText("已选 2 首").assertExists()
        compose.onAllNodes(isToggleable())[2].performClick()
        compose.onNodeWithText("已选 3 首").assertExists()
        compose.onNodeWithText("Apple").performClick()
        compose.onNodeWithText("已选 2 首").assertExists()
        // With Banana and the third song selected, 反选 leaves only Apple selected.
        compose.onNodeWithText("反选").performClick()
        compose.onNodeWithText("已选 1 首").assertExists()
    }

    @Test
    fun optionsOpenTimingScreenAndEditorReturnRefreshesTheFile() {
        val apple = AppHost.writeTagged(File(music, "a.wav"), "Apple", "林夏")
        AudioMetadataReader.writeLyrics(RuntimeEnvironment.getApplication(), apple.path, "晴天")
        val activity = start()
        compose.waitForText("Apple")
        compose.onNodeWithText("Apple").performClick()
        compose.onNodeWithText("编辑歌词").performClick()
        // 编辑歌词 starts LyricTimingActivity with the file's absolute path and its tag's artist as
        // extras.
        val timing = shadowOf(activity).nextStartedActivity
        assertEquals(LyricTimingActivity::class.java.name, timing.component!!.className)
        assertEquals(apple.absolutePath, timing.getStringExtra("audioPath"))
        assertEquals("林夏", timing.getStringExtra("sourceArtist"))

        compose.onNodeWithText("Apple").performClick()
        compose.onNodeWithText("编辑歌曲元数据").performClick()
        val editor = AppHost.follow<SongMetadataEditActivity>(activity)
        // The title is changed on disk while the editor is open. Returning the editor's result
        // makes the library show the new title, Apple Pie.
        AudioFileIO.read(apple).apply { tag.setField(FieldKey.TITLE, "Apple Pie"); commit() }
        editor.finish()
        AppHost.returnResult(editor)
        compose.waitForText("Apple Pie")
        // The captured intent is enough for the timing screen to show the lyrics embedded earlier,
        // with 晴 as a unit of its own.
        AppHost.launch<LyricTimingActivity>(timing)
        compose.onNodeWithText("晴").assertExists()
    }
}
