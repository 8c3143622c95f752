package com.example.ui.screens

/** Item key for a lazy list: the key of the item at an index. */
class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must be within items' bounds, else lookup throws IndexOutOfBoundsException before the
     * key function runs.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
