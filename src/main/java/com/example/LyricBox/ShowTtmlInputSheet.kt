/*
 * Suspends while the given SheetState brings its bottom sheet to shown; the scope argument is not
 * used.
 */
package com.example.LyricBox

import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope

internal class ShowTtmlInputSheet(
    private val sheetState: SheetState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        sheetState.show()
    }
}
