package com.example.ui.screens

// Items have no content type; the lookup only checks the index.
class FamilleContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        // Throws on an out-of-range index, like the key lookup, before returning null.
        items.get(index)
        return null
    }
}
