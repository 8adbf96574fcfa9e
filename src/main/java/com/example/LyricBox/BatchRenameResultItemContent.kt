/*
 * Renders one lazy list row of rename results by fetching the indexed item and passing it to
 * BatchRenameResultItemRow.
 */
package com.example.LyricBox

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class BatchRenameResultItemContent(
    private val items: List<RenamePreviewItem>
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val item = items[index]
        BatchRenameResultItemRow(item)
    }
}
