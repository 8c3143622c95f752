package com.example.ui.screens.courier

/**
 * Internal: the account rows of AccountTab pick their icon colours with it.
 */
internal enum class Tone { VIOLET, GREEN, AMBER }
