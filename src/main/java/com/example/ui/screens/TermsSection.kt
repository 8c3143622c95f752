/*
 * Holds one section of terms text: icon, title and body, all strings.
 */
package com.example.ui.screens

data class TermsSection(
    val icon: String,
    val title: String,
    val body: String
)
