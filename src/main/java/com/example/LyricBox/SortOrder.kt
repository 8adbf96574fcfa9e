/*
 * Sort directions, each carrying the label shown for it.
 */
package com.example.LyricBox

// 排序方向枚举
enum class SortOrder(val displayName: String) {
    ASC("正序"), DESC("反序")
}
