/*
 * Drives a batch rename of the previewed items and mirrors its state into Compose. It raises the
 * renaming flag and seeds the progress, then lets performBatchRename report progress and the final
 * result, which clears the flag and opens the result view.
 */
package com.example.LyricBox

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlin.Pair

// 执行重命名的辅助类
class BatchRenameLauncher(
    private val context: Context,
    private val isRenaming: MutableState<Boolean>,
    private val batchRenamePreviewItems: MutableState<List<RenamePreviewItem>>,
    private val batchRenameProgress: MutableState<Pair<Int, Int>>,
    private val batchRenameConfig: MutableState<RenameConfig?>,
    private val batchRenameResult: MutableState<RenameResult?>,
    private val showBatchRenameResult: MutableState<Boolean>
) {
    suspend fun run() {
        isRenaming.value = true
        // Progress starts at zero out of the preview count. For example, 5 previews give (0, 5)
        // before any file is touched.
        batchRenameProgress.value = Pair(0, batchRenamePreviewItems.value.size)

        // The config may still be null here, and it is passed through as is.
        performBatchRename(
            context = context,
            previewItems = batchRenamePreviewItems.value,
            config = batchRenameConfig.value,
            progressCallback = { current, total -> batchRenameProgress.value = current to total },
            resultCallback = { result ->
                isRenaming.value = false
                batchRenameResult.value = result
                showBatchRenameResult.value = true
            }
        )
    }
}
