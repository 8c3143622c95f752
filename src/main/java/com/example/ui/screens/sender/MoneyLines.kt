package com.example.ui.screens.sender

/** Money lines. */
data class MoneyLines(val pay: String, val cod: String?, val codSub: String?)
