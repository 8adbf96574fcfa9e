/*
 * Saves a video as the cover for the audio file, keyed by the current album, then updates the
 * screen state. On success it stores the cover's path and shows the success dialog. On failure it
 * shows the error dialog with the returned message.
 */
package com.example.LyricBox

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.saveVideoCoverAndShow(
    context: Context,
    audioPath: String,
    videoUri: Uri,
    album: MutableState<String>,
    videoCoverPath: MutableState<String?>,
    hasVideoCover: MutableState<Boolean>,
    showSuccessDialog: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    showErrorDialog: MutableState<Boolean>
) {
    val result = saveVideoCover(context, audioPath, videoUri, album.value)

    if (result.success) {
        // The path is looked up again with the same audio path and album used for the save.
        videoCoverPath.value = getVideoCoverPath(context, audioPath, album.value)
        hasVideoCover.value = true
        showSuccessDialog.value = true
    } else {
        // A failure with no message changes no state and shows no dialog.
        if (result.errorMessage != null) {
            errorMessage.value = result.errorMessage
            showErrorDialog.value = true
        }
    }
}
