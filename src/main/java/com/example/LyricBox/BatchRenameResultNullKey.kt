/*
 * Key function that returns null for every item, whatever its contents.
 */
package com.example.LyricBox

private object BatchRenameResultNullKey : (RenamePreviewItem) -> Any? {
    override fun invoke(item: RenamePreviewItem): Any? = null
}
