/*
 * Defines one shared button label that draws its text in the theme's onPrimary color at 16 sp,
 * medium weight.
 */
package com.example.LyricBox

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * onPrimary is resolved at composition, giving contrast on a primary-colored container.
 */
internal val retryButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = "\u91cd\u8bd5",
        color = MaterialTheme.colorScheme.onPrimary,
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium
    )
}
