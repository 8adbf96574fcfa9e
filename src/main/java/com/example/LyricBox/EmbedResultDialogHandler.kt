/*
 * Copies a WriteResult into the Compose states behind the embed-result dialog when run as a
 * suspend block; the scope argument is not used.
 */
package com.example.LyricBox

import androidx.compose.runtime.MutableState
import com.example.LyricBox.utils.WriteResult
import kotlinx.coroutines.CoroutineScope

internal class EmbedResultDialogHandler(
    private val result: WriteResult,
    private val embedResultSuccess: MutableState<Boolean>,
    private val embedResultMessage: MutableState<String>,
    private val needStoragePermission: MutableState<Boolean>,
    private val showEmbedResultDialog: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        embedResultSuccess.value = result.success
        // On success a fixed message replaces errorMessage; on failure errorMessage is shown as
        // given.
        embedResultMessage.value =
            if (result.success) "歌词已成功嵌入到音频文件" else result.errorMessage
        needStoragePermission.value = result.needPermission
        // Set after the other three states, so they are already filled in when the dialog flag
        // turns on.
        showEmbedResultDialog.value = true
    }
}
