package com.example.ui.screens.sender

/**
 * Only kind, title, line and step are required; the amber fields default to null and steps to
 * empty.
 */
data class Hero(
    val kind: HeroKind,
    val title: String,
    /** The status line shown under the title. */
    val line: String?,
    /** Active tracker step. */
    val step: Int,
    // Amber block (null → absent)
    val pill: String? = null,
    val amber: String? = null,
    val amberTitle: String? = null,
    // Steps text lines
    val steps: List<String> = emptyList()
)
