/*
 * Provides three shared composable lambdas that draw the default CheckCircle, Person and Phone
 * icons, each created once with the object and reused on every call.
 */
package com.example.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Composable-лямбды без захвата.
 */
object SenderScreenSingletons {
    /**
     * The tint reads MaterialTheme.colorScheme.primary during composition, so the colour follows
     * whichever theme encloses the call site.
     */
    internal val checkIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.CheckCircle, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
    }

    internal val personIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Person, contentDescription = null)
    }

    internal val phoneIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Phone, contentDescription = null)
    }
}
