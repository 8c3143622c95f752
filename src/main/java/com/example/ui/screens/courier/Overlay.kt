/*
 * Names twelve overlay states, NONE among them, as constants of one enum.
 */
package com.example.ui.screens.courier

enum class Overlay {
    NONE,
    MORE,
    REFUSE_SHEET,
    REFUSE_CONFIRM,
    UNPAID_CONFIRM,
    GIVEBACK,
    COD,
    CHAT,
    MAP,
    REMINDER,
    ABSENT,
    WITHOUT_CODE
}
