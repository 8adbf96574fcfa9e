/*
 * A key function that ignores its argument and always returns null.
 */
package com.example.LyricBox

object ResultsItemsKeyDefault : (Any) -> Nothing? {
    override fun invoke(item: Any) = null
}
