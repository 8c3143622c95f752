package com.example.ui.screens.courier

/**
 * Renaming or reordering values changes their name() strings and ordinals.
 */
enum class AccountPage {
    EARNINGS, HISTORY, RANKING, REFERRAL, TRIPS, VEHICLE, CERT, LANGUAGE, HELP,
    /** Which job types the courier takes. */
    PREFS,
}
