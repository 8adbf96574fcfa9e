/*
 * Shows an alert that cannot be dismissed by tapping outside or pressing back, because
 * onDismissRequest does nothing; its only button calls onExit.
 */
package com.example.LyricBox.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** 检测到盗版或破解环境时的警告，只能退出应用。 */
@Composable
fun PiracyWarningDialog(onExit: () -> Unit) {
    AlertDialog(
        onDismissRequest = {},
        title = { Text("警告") },
        text = { Text("检测到应用被篡改或设备上装有破解工具，请使用正版应用。") },
        confirmButton = { TextButton(onClick = onExit) { Text("退出") } }
    )
}
