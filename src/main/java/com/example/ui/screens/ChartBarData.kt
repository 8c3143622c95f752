/*
 * Pairs a text label with a Double value; data class equality compares both fields.
 */
package com.example.ui.screens

data class ChartBarData(val label: String, val value: Double)
