package com.example.ui.screens.courier

/**
 * Private, so only code in this file can use it.
 */
private enum class Tone { VIOLET, GREEN, AMBER }
