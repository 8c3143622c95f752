package com.example.ui.screens.sender

/** Payment-choice copy. */
data class PayChoiceLines(val line: String, val note: String)
