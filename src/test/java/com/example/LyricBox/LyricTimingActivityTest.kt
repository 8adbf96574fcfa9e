package com.example.LyricBox

import androidx.activity.compose.Content
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LyricTimingActivityTest {
    @get:Rule val compose = createComposeRule()

    @Test
    fun startsWithAudioAndPlays() {
        val wav = AppHost.writeWav(File(RuntimeEnvironment.getApplication().filesDir, "song.wav"), 3)
        val activity = AppHost.launch(LyricTimingActivity::class.java, mapOf("audioPath" to wav.path, "sourceTitle" to "晴天")).get()
        compose.setContent { activity.Content() }
        compose.onNodeWithText("晴天").assertExists()
        compose.onNodeWithText("0:00.000 / 0:03.000").assertExists()
        compose.onNodeWithText("播放").performClick()
        compose.onNodeWithText("暂停").assertExists()
    }
}
