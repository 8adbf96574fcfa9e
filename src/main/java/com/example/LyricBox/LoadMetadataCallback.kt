package com.example.LyricBox

import android.graphics.Bitmap
import com.lonx.audiotag.model.AudioTagData
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.invokeLoadedCallback(
    onLoaded: (data: AudioTagData, coverBitmap: Bitmap?, description: String?, lyrics: String?) -> Unit,
    data: AudioTagData,
    coverBitmap: Bitmap?,
    copyrightValue: Ref.ObjectRef<String?>,
    lyricsValue: Ref.ObjectRef<String?>
) {
    onLoaded(data, coverBitmap, copyrightValue.element, lyricsValue.element)
}
