/*
 * Holds reusable composable lambdas for icons, list spacers, a sheet drag handle, button labels
 * and plain text slots. Each is a top-level val, so every use shares one lambda instance and none
 * holds state. They can only be invoked inside composition. Lambdas with a LazyItemScope or
 * RowScope receiver can be passed only where that scope is supplied.
 */
package com.example.LyricBox

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The tint is onPrimaryContainer at 70% alpha, read from MaterialTheme when the icon composes, so
 * it follows whichever color scheme wraps it. The icon is fixed at 16 dp.
 */
internal val searchClearIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "\u6e05\u9664",
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.7f)
    )
}

/**
 * The LazyItemScope receiver means this can only be used as item content of a lazy list, where it
 * adds an 8 dp gap.
 */
internal val firstListSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(8.dp))
}

/**
 * Identical to firstListSpacer but a separate instance, so changing one height leaves the other
 * unchanged.
 */
internal val secondListSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(8.dp))
}

/**
 * The opt-in is needed because BottomSheetDefaults.DragHandle is marked experimental Material3
 * API, which the compiler otherwise flags.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal val sheetDragHandle: @Composable () -> Unit = {
    BottomSheetDefaults.DragHandle()
}

/**
 * At 16 dp, this gap is twice the height of the other two spacers.
 */
internal val importListSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(16.dp))
}

/**
 * RowScope receiver matches the content slot of Material3 buttons.
 */
internal val cancelText: @Composable RowScope.() -> Unit = {
    Text("\u53d6\u6d88")
}

internal val importText: @Composable RowScope.() -> Unit = {
    Text("\u5bfc\u5165")
}

/**
 * Same look as searchClearIcon, kept as its own instance.
 */
internal val fieldClearIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "\u6e05\u9664",
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.7f)
    )
}

internal val applyCoverText: @Composable RowScope.() -> Unit = {
    Text("\u5e94\u7528\u6b64\u5c01\u9762")
}

internal val confirmText: @Composable RowScope.() -> Unit = {
    Text("\u786e\u5b9a")
}

/**
 * No receiver, so this fits slots that take a plain composable.
 */
internal val saveSuccessTitle: @Composable () -> Unit = {
    Text("\u4fdd\u5b58\u6210\u529f")
}

internal val coverSavedMessage: @Composable () -> Unit = {
    Text("\u5c01\u9762\u5df2\u6210\u529f\u4fdd\u5b58\u5230\u76f8\u518c/LyricBox\u76ee\u5f55")
}
