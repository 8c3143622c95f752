package com.example.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon

/**
 * Null contentDescription marks these icons decorative, so screen readers skip them.
 */
val personIconLambda = @Composable { Icon(Icons.Default.Person, contentDescription = null) }

val phoneIconLambda = @Composable { Icon(Icons.Default.Phone, contentDescription = null) }
