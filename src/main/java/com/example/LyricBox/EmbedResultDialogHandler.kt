package com.example.LyricBox

import androidx.compose.runtime.MutableState
import com.example.LyricBox.utils.WriteResult
import kotlinx.coroutines.CoroutineScope

internal class EmbedResultDialogHandler(
    private val result: WriteResult,
    private val embedResultSuccessDelegate: MutableState<Boolean>,
    private val embedResultMessageDelegate: MutableState<String>,
    private val needStoragePermissionDelegate: MutableState<Boolean>,
    private val showEmbedResultDialogDelegate: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        embedResultSuccessDelegate.value = result.success
        // On success a fixed message is used; errorMessage is shown only on failure.
        embedResultMessageDelegate.value =
            if (result.success) "歌词已成功嵌入到音频文件" else result.errorMessage
        needStoragePermissionDelegate.value = result.needPermission
        // Set last so the dialog opens with result, message and permission flag already filled.
        showEmbedResultDialogDelegate.value = true
    }
}
