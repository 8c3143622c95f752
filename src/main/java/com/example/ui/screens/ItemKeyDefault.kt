package com.example.ui.screens


/** Лямбда по умолчанию для items(): возвращает null для любого элемента. */
object ItemKeyDefault : Function1<Any?, Any?> {
    /**
     * Ignores its argument entirely; the result never depends on the item.
     */
    override fun invoke(item: Any?): Any? = null
}
