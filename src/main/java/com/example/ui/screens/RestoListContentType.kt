package com.example.ui.screens

// Maps a lazy-list index to the content type of the item at that position.
class RestoListContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside items throws from items.get. The content type itself may be null.
     */
    override operator fun invoke(index: Int): Any? =
        contentType(items.get(index))
}
