/*
 * Three constants, ACCEPT, OFFER and VIEW, carrying no data.
 */
package com.example.ui.screens.courier

enum class RappelMode { ACCEPT, OFFER, VIEW }
