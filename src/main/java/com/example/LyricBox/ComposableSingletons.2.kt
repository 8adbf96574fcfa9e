package com.example.LyricBox

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The RowScope receiver means this can only be called from a row scope, such as a button slot.
 */
@Composable
internal fun RowScope.ConfirmText() {
	Text("确定")
}

@Composable
internal fun RowScope.ImportText() {
	Text("导入")
}

@Composable
internal fun RowScope.CancelText() {
	Text("取消")
}

@Composable
internal fun LazyItemScope.ItemSpacer() {
	// The LazyItemScope receiver limits this 8 dp spacer to lazy list item content.
	Spacer(Modifier.height(8.dp))
}

@Composable
internal fun PromptDialogTitle() {
	// PromptTitle and PromptTitleTwo show the same text, but each is separate, so editing one
	// leaves the others unchanged.
	Text("提示")
}

@Composable
internal fun PromptTitle() {
	Text("提示")
}

@Composable
internal fun RowScope.ConfirmButtonText() {
	Text("确定")
}

@Composable
internal fun SearchHint() {
	Text("请输入搜索内容")
}

@Composable
internal fun NoLyricsText() {
	Text("暂无歌词")
}

@Composable
internal fun DragHandle() {
	BottomSheetDefaults.DragHandle()
}

@Composable
internal fun LazyItemScope.ItemSpacerAlt() {
	Spacer(Modifier.height(8.dp))
}

@Composable
internal fun ClearIcon() {
	// The tint is the theme's onPrimaryContainer at 70% opacity, so it follows theme changes.
	Icon(
		imageVector = Icons.Default.Close,
		contentDescription = "清除",
		modifier = Modifier.size(16.dp),
		tint = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.7f)
	)
}

@Composable
internal fun CopiedToast() {
	Text("已复制到剪贴板")
}

@Composable
internal fun PromptTitleTwo() {
	Text("提示")
}

@Composable
internal fun RowScope.ConfirmTextTwo() {
	Text("确定")
}

@Composable
internal fun RowScope.CopyText() {
	Text("复制")
}
