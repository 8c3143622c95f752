/*
 * Content-type function that returns null for every item, giving all items one type.
 */
package com.example.ui.screens

private object ActiveOrderDefaultItemType : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
