/*
 * Key function that returns null for any item and ignores its argument.
 */
package com.example.LyricBox

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
