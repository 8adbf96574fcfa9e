// Stand-in for androidx.activity.compose: setContent keeps the content for the host to render;
// Content() is what the host renders, with the activity as LocalContext and lifecycle owner.
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    this.content = content
}

@Composable
fun ComponentActivity.Content() {
    CompositionLocalProvider(LocalContext provides this, LocalLifecycleOwner provides this) {
        content?.invoke()
    }
}
