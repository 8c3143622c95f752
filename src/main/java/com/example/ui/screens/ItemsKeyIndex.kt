/*
 * Turns a per-item key function into a key lookup by index.
 */
package com.example.ui.screens

class ItemsKeyIndex<T>(
    private val key: Function1<T, Any>,
    private val items: List<T>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
