package com.example.ui.screens.sender

/**
 * Only kind, title, line and progress are required; the amber fields default to null and steps to
 * empty.
 */
data class Hero(
    val kind: HeroKind,
    val title: String,
    /** The status line shown under the title. */
    val line: String?,
    /** Active tracker step (0..4; -1 once cancelled). */
    val progress: Int,
    // Amber block (null → absent)
    val pill: String? = null,
    val amber: String? = null,
    val amberTitle: String? = null,
    /** Warning line under the hero (withdrawn, late). */
    val note: String? = null,
    /** Small print at the bottom of the hero. */
    val footnote: String? = null,
    // Steps text lines
    val steps: List<String> = emptyList()
)
