package com.example.ui.screens

private class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException before the key function runs.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
