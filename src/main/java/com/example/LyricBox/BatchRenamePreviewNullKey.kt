/*
 * Key function that returns null for every item, whatever its contents.
 */
package com.example.LyricBox

private object BatchRenamePreviewNullKey : (RenamePreviewItem) -> Any? {
    override fun invoke(item: RenamePreviewItem): Any? = null
}
