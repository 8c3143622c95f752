package com.example.ui.components

/** Progress state of a single step. */
enum class StepState { PENDING, ACTIVE, COMPLETED }
