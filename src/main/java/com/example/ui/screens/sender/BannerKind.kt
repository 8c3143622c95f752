/*
 * Lists five banner kinds, named by colour; no behaviour attached here.
 */
package com.example.ui.screens.sender

enum class BannerKind {
    GREEN, AMBER, RED, BLUE, ORANGE
}
