/*
 * Maps a list index to the content type of the request at that position.
 */
package com.example.ui.screens

import com.example.data.model.DeliveryRequest

class DriverItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<DeliveryRequest>
) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // An index outside items throws.
        return contentType.invoke(items[index])
    }
}
