package com.example.ui.screens

// Maps a lazy-list index to the key of the indexed item at that position.
class FamilleKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * The key gets both the index and the item. An out-of-range index throws.
     */
    override operator fun invoke(index: Int): Any =
        key(index, items.get(index))
}
