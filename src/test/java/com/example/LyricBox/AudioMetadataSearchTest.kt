/*
 * Drives the metadata search screen under Robolectric against the local lyrics server that AppHost
 * configures. The editor tests write a tagged WAV into shared storage and launch
 * SongMetadataEditActivity. They then follow the activity it starts for a result, open a result,
 * hand the result back, and check what the editor shows. The other tests launch the search
 * directly with a title extra to check the source filter and the error path.
 */
package com.example.LyricBox

import android.content.Intent
import android.os.Environment
import androidx.activity.compose.Content
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performSemanticsAction
import com.example.LyricBox.AppHost.waitForText
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AudioMetadataSearchTest {
    @get:Rule val compose = createComposeRule()

    /** Opens the editor on a song of the catalogue, then the search from it, and opens the NE result. */
    private fun openResultFromEditor(): Pair<SongMetadataEditActivity, AudioMetadataSearchActivity> {
        // The tagged title and artist drive the search whose results the waits below expect.
        val song = AppHost.writeTagged(File(Environment.getExternalStorageDirectory(), "Music/song.wav"), "星河漫步", "林夏")
        val editor = AppHost.launch<SongMetadataEditActivity>(
            Intent(RuntimeEnvironment.getApplication(), SongMetadataEditActivity::class.java).putExtra("audioPath", song.path)).get()
        // Renders whichever activity AppHost marks as shown, so the content switches when follow
        // and returnResult change it.
        compose.setContent { AppHost.shown.value?.Content() }
        compose.waitForText("星河漫步")
        compose.onNodeWithContentDescription("搜索元数据").performClick()
        // Must come after the click, because follow reads the intent the editor started for a
        // result.
        val search = AppHost.follow<AudioMetadataSearchActivity>(editor)
        compose.waitForText("林夏 - 夜航")
        compose.onAllNodesWithText("林夏 - 夜航")[0].performClick()
        compose.waitForText("年份：2021")
        return editor to search
    }

    private fun returnToEditor(search: AudioMetadataSearchActivity) {
        AppHost.returnResult(search)
        // Scrolling to index 14 composes the cover node so it can be asserted; scrolling back to 0
        // brings the text fields checked afterwards into view.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(14)
        compose.onNodeWithContentDescription("封面").assertExists()
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
    }

    @Test
    fun importFillsTheEditorsFieldsAndCover() {
        val (_, search) = openResultFromEditor()
        // Invokes OnClick through semantics, so the click does not depend on hit testing or on
        // where the button lies on screen.
        compose.onNodeWithText("导入").performSemanticsAction(SemanticsActions.OnClick)
        returnToEditor(search)
        compose.onNodeWithText("夜航").assertExists()
        compose.onNodeWithText("2021").assertExists()
    }

    @Test
    fun coverSavedTwiceThenAppliedAlone() {
        val (_, search) = openResultFromEditor()
        // Saving twice with the same title and artist produces a second file with " (1)" appended,
        // which the sorted listing below checks.
        repeat(2) {
            compose.onNodeWithContentDescription("保存到相册").performSemanticsAction(SemanticsActions.OnClick)
            compose.waitForText("确定")
            compose.onNodeWithText("确定").performClick()
        }
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LyricBox").list()!!.sorted()
        assertEquals(listOf("星河漫步 - 林夏 (1).jpg", "星河漫步 - 林夏.jpg"), saved)
        // The sheet's second button applies the cover alone.
        compose.onNodeWithText("导入").onParent().onChildren().filter(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))[1]
            .performSemanticsAction(SemanticsActions.OnClick)
        returnToEditor(search)
        // Applying only the cover leaves the album unchanged, so the imported album text must be
        // absent.
        compose.onNodeWithText("夜航").assertDoesNotExist()
    }

    @Test
    fun sourceFilterListsOneSourceAndOpensItsDetails() {
        val activity = AppHost.launch<AudioMetadataSearchActivity>(
            Intent(RuntimeEnvironment.getApplication(), AudioMetadataSearchActivity::class.java).putExtra("title", "晚风")).get()
        compose.setContent { activity.Content() }
        compose.waitForText("周小北 - 城南旧事")
        // Clicks the first node labelled QM and then expects a [QM] label among the results.
        compose.onAllNodesWithText("QM")[0].performClick()
        compose.onNodeWithText("[QM]").assertExists()
        compose.onNodeWithText("周小北 - 城南旧事").performClick()
        compose.waitForText("流派：民谣")
    }

    @Test
    fun failedSearchShowsItsError() {
        val activity = AppHost.launch<AudioMetadataSearchActivity>(
            Intent(RuntimeEnvironment.getApplication(), AudioMetadataSearchActivity::class.java).putExtra("title", "星河漫步")).get()
        // Overrides the base URL that launch set, after launch and before the content is composed.
        // Because baseUrl is read per request, the search that follows fails and its error text
        // appears.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("apiBaseUrl", "http://127.0.0.1:9").commit()
        compose.setContent { activity.Content() }
        compose.waitForText("搜索失败", substring = true)
    }
}
