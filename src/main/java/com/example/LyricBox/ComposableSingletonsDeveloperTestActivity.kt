/*
 * Holds two shared RowScope button labels. Each composes a single unstyled Text, so default
 * typography applies.
 */
package com.example.LyricBox

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val wordByWordLyricsButtonText: @Composable RowScope.() -> Unit = {
    Text("\u9010\u5b57\u6b4c\u8bcd\u83b7\u53d6")
}

internal val appleMusicLyricsButtonText: @Composable RowScope.() -> Unit = {
    Text("Apple Music \u6b4c\u8bcd\u83b7\u53d6")
}
