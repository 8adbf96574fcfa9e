package com.example.LyricBox

// 撤销操作数据类
data class UndoAction(
    val actionType: UndoActionType,
    val lineIndex: Int,
    val unitIndex: Int = -1,
    val oldValue: Any?,
    val newValue: Any?,
    val timestamp: Long = System.currentTimeMillis()
)
