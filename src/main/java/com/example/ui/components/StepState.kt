package com.example.ui.components

/**
 * Progress state of a single step. COMPLETED and ACTIVE each get their own colours, and only
 * ACTIVE pulses.
 */
enum class StepState { PENDING, ACTIVE, COMPLETED }
