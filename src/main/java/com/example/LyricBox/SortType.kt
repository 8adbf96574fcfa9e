/*
 * Four sort keys, each paired with the label displayed for it.
 */
package com.example.LyricBox

// 排序方式枚举
enum class SortType(val displayName: String) {
    FILE_NAME("文件名称"),
    MODIFY_TIME("修改时间"),
    ADD_TIME("新增时间"),
    YEAR("年份")
}
