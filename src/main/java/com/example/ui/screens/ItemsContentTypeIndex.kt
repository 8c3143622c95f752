/*
 * Adapts a per-item content-type function into a lookup by list index.
 */
package com.example.ui.screens

class ItemsContentTypeIndex<T>(
    private val contentType: Function1<T?, Any?>,
    private val items: List<T>
) : Function1<Int, Any?> {
    /**
     * Throws IndexOutOfBoundsException for an index outside items.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
