/*
 * Turns an item-based content-type function into an index-based one by reading items[p1].
 */
package com.example.ui.screens

private class ActiveOrderItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? =
        contentType(items[p1])
}
