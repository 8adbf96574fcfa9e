// Stand-in for Android Compose's LocalContext, which the desktop Compose artifacts lack: the
// activity whose content is rendered (provided by androidx.activity.compose.Content).
package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("CompositionLocal LocalContext not present") }
