package com.example.ui.screens

/** Which sheet is shown, if any. */
private enum class SheetMode { NONE, CITY_OFFER, LD_ACCEPT, LD_OFFER }
