/*
 * Copies a WriteResult into the caller's dialog state, setting showEmbedResultDialog last so the
 * dialog opens with its fields already filled.
 */
package com.example.LyricBox

import androidx.compose.runtime.MutableState
import com.example.LyricBox.utils.WriteResult

internal suspend fun showLineLrcEmbedResult(
    result: WriteResult, embedResultSuccess: MutableState<Boolean>, embedResultMessage: MutableState<String>,
    needStoragePermission: MutableState<Boolean>, showEmbedResultDialog: MutableState<Boolean>
) {
    embedResultSuccess.value = result.success
    // Success shows a fixed Chinese message; failure shows result.errorMessage.
    embedResultMessage.value = if (result.success) "歌词已成功嵌入到音频文件" else result.errorMessage
    needStoragePermission.value = result.needPermission
    showEmbedResultDialog.value = true
}
