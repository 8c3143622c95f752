/*
 * Named palette holding two colour values as plain strings; equality compares all three fields.
 */
package com.example.ui.screens

data class BrandingPalette(val name: String, val pColor: String, val sColor: String)
