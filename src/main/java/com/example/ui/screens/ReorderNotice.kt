package com.example.ui.screens

import com.example.api.ReorderResult

/** Wraps a re-order result; [none] is true when it has no lines. */
data class ReorderNotice(val result: ReorderResult) {
    /**
     * Computed on each read rather than stored at construction.
     */
    val none get() = result.lines.isEmpty()
}
