/*
 * Decodes the image at the given URI and, when that yields a bitmap, makes it the new cover,
 * marking the cover as changed and not removed and setting the modified-fields record's cover
 * flag.
 */
package com.example.LyricBox

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.loadCoverFromImage(
    context: Context,
    imageUri: Uri,
    coverBitmap: MutableState<Bitmap?>,
    coverChanged: MutableState<Boolean>,
    coverRemoved: MutableState<Boolean>,
    modifiedField: MutableState<ModifiedField>
) {
    val bitmap = loadBitmapFromUri(context, imageUri)
    // A null bitmap leaves all four states untouched.
    if (bitmap != null) {
        coverBitmap.value = bitmap
        coverChanged.value = true
        coverRemoved.value = false
        modifiedField.value = modifiedField.value.copy(coverModified = true)
    }
}
