/*
 * Turns an item-to-key function into an index-to-key function by reading items[p1].
 */
package com.example.ui.screens

private class TrackTabItemKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(p1: Int): Any =
        key(items[p1])
}
