package com.example.LyricBox

import androidx.compose.material3.SheetState
import unnamed.LaunchedEffectScope

internal class ShowTtmlInputSheet(
    private val sheetState: SheetState
) : suspend (LaunchedEffectScope) -> Unit {
    override suspend fun invoke(scope: LaunchedEffectScope) {
        // Suspends until the sheet's show animation ends or is cancelled.
        sheetState.show()
    }
}
