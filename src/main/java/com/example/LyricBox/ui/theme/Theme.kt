/*
 * Chooses between Material 3's default dark and light color schemes from the darkMode preference.
 * "dark" and "light" force a scheme, and any other value, including the "system" default, follows
 * the system setting; the theme composable reads this as its default argument.
 */
package com.example.LyricBox.ui.theme

import android.content.Context
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/** 深色模式设置：dark、light，或跟随系统。 */
@Composable
fun darkModeSetting(): Boolean =
    when (LocalContext.current.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("darkMode", "system")) {
        "dark" -> true
        "light" -> false
        else -> isSystemInDarkTheme()
    }

@Composable
fun 歌词转换Theme(darkTheme: Boolean = darkModeSetting(), content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (darkTheme) darkColorScheme() else lightColorScheme(), content = content)
}
