package com.example.LyricBox

// 打轴界面可撤销的修改种类
enum class UndoActionType { START_TIME, END_TIME, TEXT, AGENT, TRANSLATION }
