/*
 * Embeds LRC text into the audio file at sourceAudioPath via AudioMetadataReader.writeLyrics and
 * reports the WriteResult through showLrcEmbedResult.
 */
package com.example.LyricBox

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.LyricBox.utils.AudioMetadataReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun writeLrcEmbedTask(
    sourceAudioPath: String,
    context: Context,
    lrcContent: String,
    embedResultSuccess: MutableState<Boolean>,
    embedResultMessage: MutableState<String>,
    needStoragePermission: MutableState<Boolean>,
    showEmbedResultDialog: MutableState<Boolean>
) {
    // The write runs in the caller's coroutine context, since nothing switches dispatchers before
    // it; only the reporting step moves threads.
    val result = AudioMetadataReader.writeLyrics(context, sourceAudioPath, lrcContent)
    // UI state is updated on the main thread
    withContext(Dispatchers.Main) {
        showLrcEmbedResult(result, embedResultSuccess, embedResultMessage, needStoragePermission, showEmbedResultDialog)
    }
}
