/*
 * Names the two signup stages, PHONE and DETAILS, in declared order.
 */
package com.example.ui.screens

internal enum class SignupStep {
    PHONE,
    DETAILS
}
