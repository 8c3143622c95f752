package com.example.ui.screens

// Maps a lazy-list index to the key of the item at that position.
class RestoListItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * An index outside items throws from items.get. No bounds check is done here.
     */
    override operator fun invoke(index: Int): Any =
        key(items.get(index))
}
